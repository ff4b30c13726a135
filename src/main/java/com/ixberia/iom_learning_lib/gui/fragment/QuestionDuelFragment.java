/*
 * Question screen used in a duel. The card is looked up by its reference id instead of its local
 * id. Pressing the bottom button ends the question at once: it hides the button and posts a
 * QuestionDoneEvent, skipping the parent's check-and-explain step.
 */
package com.ixberia.iom_learning_lib.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixberia.iom_learning_lib.Bus;
import com.ixberia.iom_learning_lib.R;
import com.ixberia.iom_learning_lib.gui.adapter.QuestionAdapter;
import com.ixberia.iom_learning_lib.gui.entities.Answer;
import com.ixberia.iom_learning_lib.gui.events.QuestionDoneEvent;
import com.ixberia.iom_learning_lib.model.services.TrainingService;
import com.ixberia.iom_learning_lib.model.training.LearningCard;

public class QuestionDuelFragment extends QuestionFragment {

    public static QuestionDuelFragment newInstance(long learningCardId) {
        final QuestionDuelFragment fragment = new QuestionDuelFragment();
        final Bundle arguments = new Bundle();
        QuestionFragment.writeToBundle(learningCardId, arguments);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // The button reads "next" from the start because there is no separate check step.
        getBottomButton().setText(R.string.question_next);
        return view;
    }

    @Override
    protected void handleButtonClick() {
        getBottomButton().setVisibility(View.GONE);
        // The event carries the card's reference id and the summed intervals. onButtonClicked
        // closes the current interval before calling this method while the question is unanswered.
        Bus.getInstance().post(new QuestionDoneEvent(isCorrectlyAnswered(), getStartTime(), getLearningCard().getReferenceId(), getTotalDuration()));
    }

    @Override
    protected LearningCard getLearningCard() {
        if (learningCard == null) {
            // Here learningCardId holds a reference id. It is resolved through
            // getLearningCardByReferenceId and cached for later calls.
            learningCard = TrainingService.getInstance().getLearningCardByReferenceId(learningCardId);
        }
        return learningCard;
    }

    @Override
    public void itemClicked(Answer item, QuestionAdapter.AnswerViewHolder holder, int position) {
        if (isAnswered) {
            return;
        }

        // Unlike the parent, the button text stays unchanged, and the layout is shown only while
        // at least one answer is selected.
        if (handleItemSelect(item, position)) {
            getBottomButtonLayout().setVisibility(View.VISIBLE);
        } else {
            getBottomButtonLayout().setVisibility(View.GONE);
        }
    }
}
