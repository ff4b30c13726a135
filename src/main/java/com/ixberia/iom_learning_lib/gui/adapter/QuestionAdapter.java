/*
 * List adapter for one learning card: adapter position 0 is the question row, and position p holds
 * answer p - 1 from the caller's list. The adapter owns at most one video player, which the
 * question row builds lazily and which is kept across rebinding. The host must forward its
 * onPause, onResume and onDestroy so playback stops and the player is released. Answer taps go to
 * the listener, and the answered flag decides the colours the next time a row is bound.
 */
package com.ixberia.iom_learning_lib.gui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ixberia.iom_learning_lib.R;
import com.ixberia.iom_learning_lib.gui.entities.Answer;
import com.ixberia.iom_learning_lib.model.training.LearningCard;
import com.ixberia.iom_learning_lib.util.HtmlHelper;
import com.ixberia.iom_learning_lib.util.ImageLoader;

import java.util.List;

/**
 * Row 0 shows the question (text, image and the card's own video); row i + 1 shows answer i, its
 * selection and, once answered, whether it is right or wrong.
 */
public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * position is the adapter position, one more than the answer's index in items.
     */
    public interface OnItemClickListener {
        void itemClicked(Answer item, AnswerViewHolder holder, int position);
    }

    private static final int TYPE_QUESTION = 0;
    private static final int TYPE_ANSWER = 1;
    private final Activity activity;
    private final LearningCard learningCard;
    private final List<Answer> items;
    private final OnItemClickListener listener;
    /**
     * Read only when a row is bound, so after changing it the caller has to refresh the rows to
     * recolour them.
     */
    private boolean answered;
    private boolean autoPlay = true;
    /**
     * Shared across question holders; null until a card with a video shows its question row, and
     * null again after onDestroy.
     */
    private SimpleExoPlayer player;

    public QuestionAdapter(Activity activity, LearningCard learningCard, List<Answer> items, OnItemClickListener listener) {
        this.activity = activity;
        this.learningCard = learningCard;
        this.items = items;
        this.listener = listener;
    }

    public List<Answer> getItems() {
        return items;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    /**
     * Whether the question's video plays by itself when shown or resumed.
     */
    public void autoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void onPause() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Resumes playback only if autoPlay is on; otherwise a paused video stays paused.
     */
    public void onResume() {
        if (player != null) {
            player.setPlayWhenReady(autoPlay);
        }
    }

    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the question, so an empty answer list still shows it.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_QUESTION : TYPE_ANSWER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_QUESTION) {
            return new QuestionViewHolder(inflater.inflate(R.layout.item_question, parent, false));
        }
        return new AnswerViewHolder(inflater.inflate(R.layout.item_answer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The question row is filled once in its constructor, so only answer rows are bound;
        // position 1 maps to items.get(0).
        if (holder instanceof AnswerViewHolder) {
            ((AnswerViewHolder) holder).bind(items.get(position - 1));
        }
    }

    class QuestionViewHolder extends RecyclerView.ViewHolder {

        QuestionViewHolder(View view) {
            super(view);
            ((TextView) view.findViewById(R.id.questionText)).setText(HtmlHelper.fromHtml(learningCard.getQuestion()));
            final ImageView image = view.findViewById(R.id.questionImage);
            if (learningCard.getQuestionImage() != null) {
                ImageLoader.loadImage(learningCard.getQuestionImage(), image);
            } else {
                image.setVisibility(View.GONE);
            }
            final PlayerView video = view.findViewById(R.id.questionVideoView);
            // The null check reuses an existing player when the row is rebuilt, so playback keeps
            // its position instead of restarting.
            if (learningCard.getVideoResource() != null && player == null) {
                player = new SimpleExoPlayer.Builder(activity).build();
                player.setMediaItem(MediaItem.fromUri(learningCard.getVideoResource().getFilePath()));
                player.setPlayWhenReady(autoPlay);
                player.prepare();
            }
            video.setPlayer(player);
            // With no video the player stays null and the view is hidden.
            video.setVisibility(player != null ? View.VISIBLE : View.GONE);
        }
    }

    public class AnswerViewHolder extends RecyclerView.ViewHolder {

        AnswerViewHolder(View view) {
            super(view);
            // The position is read at click time, so the right answer is reported after rows move;
            // subtracting one skips the question row.
            view.setOnClickListener(v -> listener.itemClicked(items.get(getAdapterPosition() - 1), this, getAdapterPosition()));
        }

        void bind(Answer answer) {
            ((TextView) itemView).setText(answer.getAnswerOption().getText());
            final int color;
            // Order matters: once answered, every correct option shows as right whether or not it
            // was picked, a picked wrong option shows as wrong, and an unpicked wrong option falls
            // through to the default colour; before answering only the selection is shown.
            if (answered && answer.getAnswerOption().isCorrect()) {
                color = R.color.answer_right;
            } else if (answered && answer.isSelected()) {
                color = R.color.answer_wrong;
            } else {
                color = answer.isSelected() ? R.color.answer_selected : R.color.answer_default;
            }
            itemView.setBackgroundColor(ContextCompat.getColor(activity, color));
        }
    }
}
