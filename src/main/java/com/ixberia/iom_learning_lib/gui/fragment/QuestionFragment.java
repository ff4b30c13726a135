/*
 * Runs one question card. It shows the answer options in shuffled order and lets the user pick one
 * (single type) or several. The first button press checks the choice, reveals the explanation
 * (image, text, optional video) and stores the result through TrainingService; the second press
 * posts a QuestionDoneEvent. Time on the question is kept as start/end intervals, opened in
 * onStart, closed on the check or in onStop, and summed by getTotalDuration. The answered flag,
 * result and intervals are saved with the card id, so a recreated fragment returns in the same
 * phase.
 */
package com.ixberia.iom_learning_lib.gui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dgreenhalgh.android.simpleitemdecoration.linear.DividerItemDecoration;
import com.dgreenhalgh.android.simpleitemdecoration.linear.EndOffsetItemDecoration;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.ixberia.android_base_lib.gui.util.BundleHelper;
import com.ixberia.android_base_lib.util.Logger;
import com.ixberia.iom_learning_lib.Bus;
import com.ixberia.iom_learning_lib.R;
import com.ixberia.iom_learning_lib.exception.PersistenceException;
import com.ixberia.iom_learning_lib.gui.activity.VideoActivity;
import com.ixberia.iom_learning_lib.gui.adapter.QuestionAdapter;
import com.ixberia.iom_learning_lib.gui.entities.Answer;
import com.ixberia.iom_learning_lib.gui.events.QuestionDoneEvent;
import com.ixberia.iom_learning_lib.model.enums.LearningCardType;
import com.ixberia.iom_learning_lib.model.services.TrainingService;
import com.ixberia.iom_learning_lib.model.training.AnswerOption;
import com.ixberia.iom_learning_lib.model.training.LearningCard;
import com.ixberia.iom_learning_lib.util.ColorHelper;
import com.ixberia.iom_learning_lib.util.HtmlHelper;
import com.ixberia.iom_learning_lib.util.ImageLoader;
import com.ixberia.iom_learning_lib.util.Times;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Presents learning cards of types Single and Multiple. Shows question and an answer list. Allows to make a choice either one or multiple (depends on card type) and press a button to get a result
 */
public class QuestionFragment extends Fragment implements QuestionAdapter.OnItemClickListener {
    private static final String KEY_LEARNING_CARD_ID = "KEY_LEARNING_CARD_ID";
    private static final String KEY_TIMES = "KEY_TIMES";
    private static final String KEY_IS_ANSWERED = "KEY_IS_ANSWERED";
    private static final String KEY_CORRECTLY_ANSWERED = "KEY_CORRECTLY_ANSWERED";
    /**
     * Computed once when the card is checked, so the second button press posts this stored value
     * instead of re-evaluating the selection.
     */
    private boolean correctlyAnswered;
    private Handler handler;
    /**
     * Scrolls the whole question to the bottom so the revealed explanation comes into view. It is
     * posted after a delay on check, or once the video is ready, and cancelled in onStop.
     */
    private final Runnable scroller = new Runnable() {
        @Override
        public void run() {
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
    };
    protected ImageView descriptionImage;
    protected PlayerView descriptionVideoView;
    protected NestedScrollView scrollView;
    protected TextView descriptionText;
    protected ViewGroup bottomButtonLayout;
    /**
     * Card id read from the arguments or saved state; QuestionDuelFragment reads it directly and
     * treats it as a reference id.
     */
    long learningCardId;
    /**
     * Filled lazily by getLearningCard. handleItemSelect reads this field directly, so it must be
     * loaded before the first answer click.
     */
    protected LearningCard learningCard;
    protected RecyclerView recyclerView;
    private QuestionAdapter questionAdapter;
    protected Button bottomButton;
    /**
     * False until the first button press. True means the explanation is showing and answer clicks
     * are ignored.
     */
    protected boolean isAnswered = false;
    protected View descriptionContainer;

    /**
     * Start of the current timing interval, reset each time the fragment becomes visible.
     */
    private long startTime;
    protected View fullScreenButton;
    /**
     * Gates initPlayer so no explanation player is built before the answer is checked; set on
     * check and restored from isAnswered.
     */
    private boolean showVideo;
    /**
     * Closed viewing intervals. While the question is unanswered, one is added per onStop and one
     * on the check, so leaving and returning splits the time into several entries.
     */
    private ArrayList<Times> times;

    public void onFullScreenButtonClicked() {
        VideoActivity.startActivity(getActivity(), getLearningCard().getDescriptionVideo());
    }

    /**
     * The interval closes before the check, so time spent reading the explanation afterwards is
     * not counted.
     */
    void onButtonClicked() {
        if (!isAnswered) {
            times.add(new Times(startTime, System.currentTimeMillis()));
        }
        handleButtonClick();
    }

    @Override
    public void onStart() {
        // Each return to the screen opens a new interval.
        startTime = System.currentTimeMillis();
        super.onStart();
    }

    @Override
    public void onStop() {
        // Pairs with onStart: an unanswered question that goes off screen closes its interval
        // here. For example, a start at 10 000 ms and a stop at 25 000 ms add an interval of 15
        // 000 ms.
        if (!isAnswered) {
            times.add(new Times(startTime, System.currentTimeMillis()));
        }
        // Drops any pending scroll so it cannot run after the fragment has stopped.
        handler.removeCallbacks(scroller);
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        questionAdapter.onPause();
        // The player is released on every pause and rebuilt by initPlayer in onResume.
        releasePlayer();
    }

    private void releasePlayer() {
        if (descriptionVideoView != null && descriptionVideoView.getPlayer() != null) {
            descriptionVideoView.getPlayer().release();
            // Clearing the player lets later checks, including the one in onDestroy, see that
            // nothing is left to release.
            descriptionVideoView.setPlayer(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An already checked card resumes with the adapter's auto-play switched off.
        if (isAnswered) {
            questionAdapter.autoPlay(false);
        }
        questionAdapter.onResume();
        initPlayer();
    }

    protected void handleButtonClick() {
        if (!isAnswered) {
            questionAdapter.setAnswered(true);
            isAnswered = true;
            // Adapter positions are one ahead of the getItems indexes, as handleItemSelect's
            // indexOf + 1 shows. Looping from 1 to getItemCount() - 1 therefore redraws every
            // answer row in its checked state and skips position 0.
            for (int i = 1; i < questionAdapter.getItemCount(); ++i) {
                questionAdapter.notifyItemChanged(i);
            }
            bottomButton.setText(getText(R.string.question_next));
            correctlyAnswered = isCorrectlyAnswered();

            // Pauses the question's own video so it does not play alongside the explanation video.
            if (getLearningCard().getVideoResource() != null) {
                questionAdapter.onPause();
            }
            // showVideo must be true before initPlayer is called, because initPlayer builds
            // nothing otherwise.
            showVideo = true;
            initPlayer();
            descriptionImage.setVisibility(getLearningCard().getDescriptionImage() != null ? View.VISIBLE : View.GONE);
            if (getLearningCard().getDescriptionText() != null) {
                descriptionText.setVisibility(View.VISIBLE);
                descriptionText.setText(HtmlHelper.fromHtml(getLearningCard().getDescriptionText()));
            } else {
                descriptionText.setVisibility(View.GONE);
            }

            descriptionContainer.setVisibility(View.VISIBLE);

            // With a description video, the scroll waits for STATE_READY in initPlayer's listener;
            // without one, it is posted after 150 ms.
            if (!hasDescriptionVideo()) {
                handler.postDelayed(scroller, 150);
            }

            // If the save fails, the user sees a retry message and the hosting activity is
            // finished.
            try {
                TrainingService.getInstance().update(learningCard, correctlyAnswered);
            } catch (PersistenceException e) {
                Logger.e(this, e);
                ColorHelper.showTintedToast(getActivity(), R.string.error_retry, Toast.LENGTH_LONG);
                getActivity().finish();
            }

        } else {
            // Second press: reports the stored result with the card's local id and the summed
            // intervals.
            Bus.getInstance().post(new QuestionDoneEvent(correctlyAnswered, startTime, getLearningCard().getId(), getTotalDuration()));

            questionAdapter.setAnswered(false);
        }
    }

    private void initPlayer() {
        // Does nothing before the card is checked. After the check, it shows the video view with a
        // fresh player, or hides the view when the card has no video file.
        if (showVideo) {
            if (hasDescriptionVideo()) {
                Uri uri = Uri.parse(getLearningCard().getDescriptionVideo().getFilePath());

                ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
                DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getActivity(),
                        Util.getUserAgent(getActivity(), getActivity().getPackageName()), null);
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(getContext(), videoTrackSelectionFactory);
                // A new player is built on each call because releasePlayer discards the previous
                // one in onPause.
                SimpleExoPlayer simpleExoPlayer = new SimpleExoPlayer.Builder(getActivity())
                        .setTrackSelector(trackSelector)
                        .build();
                // Playback starts as soon as the media is prepared.
                simpleExoPlayer.setPlayWhenReady(true);
                simpleExoPlayer.addListener(new Player.EventListener() {
                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        // This fires on each transition into READY, so recovering from buffering
                        // or a seek can post the scroll again.
                        if (playbackState == Player.STATE_READY) {
                            handler.postDelayed(scroller, 300);
                        }
                    }
                });
                descriptionVideoView.setPlayer(simpleExoPlayer);
                simpleExoPlayer.prepare(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri));

                descriptionVideoView.setVisibility(View.VISIBLE);
            } else {
                descriptionVideoView.setVisibility(View.GONE);
            }
        }
    }

    private boolean hasDescriptionVideo() {
        // A description video counts only when it has a file path, because initPlayer parses that
        // path into the media URI.
        return getLearningCard().getDescriptionVideo() != null && getLearningCard().getDescriptionVideo().getFilePath() != null;
    }

    protected View getChildAt(int position) {
        // Clamps the index to the last child: 5 with 2 children becomes 1. With no children it
        // becomes -1, for which ViewGroup.getChildAt returns null.
        if (position >= scrollView.getChildCount()) {
            position = scrollView.getChildCount() - 1;
        }
        return scrollView.getChildAt(position);
    }

    /**
     * Requires a full match: every correct option selected and no wrong one selected. With A
     * correct, B wrong and C correct, selecting A and C gives true, while A alone, or A, B and C,
     * gives false. The loop stops at the first mismatch, and an empty list gives true.
     */
    boolean isCorrectlyAnswered() {
        boolean fullMatch = true;
        boolean optionIsCorrect;
        boolean itemIsSelected;
        for (Answer answer : questionAdapter.getItems()) {
            optionIsCorrect = answer.getAnswerOption().isCorrect();
            itemIsSelected = answer.isSelected();
            if ((optionIsCorrect && !itemIsSelected) || (!optionIsCorrect && itemIsSelected)) {
                fullMatch = false;
                break;
            }
        }
        return fullMatch;
    }

    public static QuestionFragment newInstance(long learningCardId) {
        final QuestionFragment fragment = new QuestionFragment();
        final Bundle arguments = new Bundle();
        writeToBundle(learningCardId, arguments);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The id, recorded intervals and checked result survive recreation. onCreate restores them.
        writeToBundle(learningCardId, outState);
        outState.putSerializable(KEY_TIMES, times);
        outState.putBoolean(KEY_IS_ANSWERED, isAnswered);
        outState.putBoolean(KEY_CORRECTLY_ANSWERED, correctlyAnswered);
        super.onSaveInstanceState(outState);
    }

    static void writeToBundle(long learningCardId, Bundle bundle) {
        bundle.putLong(KEY_LEARNING_CARD_ID, learningCardId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are the keys that onSaveInstanceState and writeToBundle write. Missing entries
        // fall back to an empty interval list and false flags.
        final Bundle data = BundleHelper.getSavedStateOrArguments(this, savedInstanceState);
        learningCardId = data.getLong(KEY_LEARNING_CARD_ID);
        // The Handler is bound to the creating thread's looper and only runs the delayed scroller.
        handler = new Handler();
        times = (ArrayList<Times>) data.getSerializable(KEY_TIMES);
        if (times == null) {
            times = new ArrayList<>();
        }
        isAnswered = data.getBoolean(KEY_IS_ANSWERED);
        correctlyAnswered = data.getBoolean(KEY_CORRECTLY_ANSWERED);
        // A card restored as answered needs its explanation video again, so initPlayer in onResume
        // rebuilds the player.
        showVideo = isAnswered;
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Usually null by now, because onPause has already released and cleared the player.
        if (descriptionVideoView.getPlayer() != null) {
            descriptionVideoView.getPlayer().release();
        }
        questionAdapter.onDestroy();
    }

    protected LearningCard getLearningCard() {
        if (learningCard == null) {
            learningCard = TrainingService.getInstance().getLearningCard(learningCardId);
        }
        return learningCard;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutRid(), container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        bottomButton = view.findViewById(R.id.bottomButton);
        bottomButtonLayout = view.findViewById(R.id.bottomButtonLayout);
        descriptionImage = view.findViewById(R.id.descriptionImage);
        descriptionVideoView = view.findViewById(R.id.descriptionVideoView);
        descriptionContainer = view.findViewById(R.id.descriptionContainer);
        scrollView = view.findViewById(R.id.scrollView);
        descriptionText = view.findViewById(R.id.descriptionText);
        fullScreenButton = view.findViewById(R.id.exo_fullscreen_button);

        ColorHelper.tintButtonWithTrainingColors(bottomButton);

        fullScreenButton.setOnClickListener( v -> onFullScreenButtonClicked());
        bottomButton.setOnClickListener( v -> onButtonClicked());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        int spacing = getResources().getDimensionPixelSize(R.dimen.margin_default);
        recyclerView.addItemDecoration(new EndOffsetItemDecoration(spacing));
        recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.divider_list_item_spacing)));
        // With no item animator, notifyItemChanged redraws rows without change animations.
        recyclerView.setItemAnimator(null);

        // The adapter survives view recreation within the same fragment instance, keeping the
        // shuffled order and the selections; only a new instance reshuffles.
        if (questionAdapter == null) {
            questionAdapter = new QuestionAdapter(getActivity(), getLearningCard(), getShuffledAnswers(), this);
        }
        recyclerView.setAdapter(questionAdapter);
        // A checked card comes back checked; descriptionText restores its own text.
        if (isAnswered) {
            questionAdapter.setAnswered(true);
            bottomButton.setText(R.string.question_next);
            bottomButtonLayout.setVisibility(View.VISIBLE);
            descriptionContainer.setVisibility(View.VISIBLE);
        }
        if (getLearningCard().getDescriptionImage() != null) {
            ImageLoader.loadImage(getLearningCard().getDescriptionImage(), descriptionImage);
        }

        return view;
    }

    private List<Answer> getShuffledAnswers() {
        // Wraps each option in an Answer, which holds the selection state, then shuffles them so
        // the order differs between adapter instances.
        List<Answer> answers = new ArrayList<>();
        for (AnswerOption answerOption : getLearningCard().getAnswerOptions()) {
            answers.add(new Answer(answerOption));
        }
        Collections.shuffle(answers);
        return answers;
    }

    @LayoutRes
    protected int getLayoutRid() {
        return R.layout.fragment_question;
    }

    @Override
    public void itemClicked(Answer item, QuestionAdapter.AnswerViewHolder holder, int position) {
        // Selections are frozen once the card has been checked.
        if (isAnswered) {
            return;
        }

        // The button reads "check" and is shown while at least one answer is selected; deselecting
        // the last one hides it.
        if (handleItemSelect(item, position)) {
            bottomButton.setText(getText(R.string.question_check));
            bottomButtonLayout.setVisibility(View.VISIBLE);
        } else {
            bottomButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the clicked answer and returns whether any answer is still selected. For SINGLE
     * cards, selecting first clears every other selection and records those rows' adapter
     * positions (list index + 1) so they redraw too. For example, with the answer at index 1
     * selected, clicking position 3 clears it, notifies positions 3 and 2, and selects the clicked
     * item.
     */
    protected boolean handleItemSelect(Answer item, int position) {
        List<Integer> changedViewPositions = new ArrayList<>();
        changedViewPositions.add(position);

        if (item.isSelected()) {
            item.setSelected(false);
        } else {
            if (learningCard.getType() == LearningCardType.SINGLE) {
                for (Answer answer : questionAdapter.getItems()) {
                    if (answer.isSelected()) {
                        changedViewPositions.add(questionAdapter.getItems().indexOf(answer) + 1);
                        answer.setSelected(false);
                    }
                }
            }
            item.setSelected(true);
        }

        boolean buttonVisible = false;
        for (Answer answer : questionAdapter.getItems()) {
            if (answer.isSelected()) {
                buttonVisible = true;
                break;
            }
        }

        for (Integer changedPosition : changedViewPositions) {
            questionAdapter.notifyItemChanged(changedPosition);
        }

        // Keeps the clicked row in view after the redraw.
        recyclerView.scrollToPosition(position);

        return buttonVisible;
    }

    public long getStartTime() {
        return startTime;
    }

    public ArrayList<Times> getTimes() {
        return times;
    }

    /**
     * Sums closed intervals only, so a still-open interval is not included; 15 000 ms and 8 000 ms
     * give 23 000 ms.
     */
    long getTotalDuration() {
        long sum = 0;
        for (Times times : this.times) {
            sum += times.getDuration();
        }

        return sum;
    }

    protected Button getBottomButton() {
        return bottomButton;
    }

    protected ViewGroup getBottomButtonLayout() {
        return bottomButtonLayout;
    }
}
