/*
 * Plain value holder filled once by its constructor, which TrainingService calls after reading a
 * card row and its options; it has getters only.
 */
package com.ixberia.iom_learning_lib.model.training;

import com.ixberia.iom_learning_lib.model.enums.LearningCardType;

import java.util.List;

/**
 * A question with its answer options and the description revealed after answering. The media are
 * null where the card has none.
 */
public class LearningCard {
    /**
     * Primary key of the card row; TrainingService.update matches on it.
     */
    private final long id;
    /**
     * Second key by which a card can be looked up, through getLearningCardByReferenceId.
     */
    private final long referenceId;
    /**
     * Decides whether one option or many may be chosen.
     */
    private final LearningCardType type;
    /**
     * HTML text; QuestionAdapter renders it with HtmlHelper.
     */
    private final String question;
    private final Media questionImage;
    /**
     * Video shown inline with the question; when it is null, QuestionAdapter hides the player.
     */
    private final Media videoResource;
    private final String descriptionText;
    private final Media descriptionImage;
    private final Media descriptionVideo;
    /**
     * Kept as the list given, in the order the store returned the options.
     */
    private final List<AnswerOption> answerOptions;

    public LearningCard(long id, long referenceId, LearningCardType type, String question, Media questionImage,
                        Media videoResource, String descriptionText, Media descriptionImage, Media descriptionVideo,
                        List<AnswerOption> answerOptions) {
        this.id = id;
        this.referenceId = referenceId;
        this.type = type;
        this.question = question;
        this.questionImage = questionImage;
        this.videoResource = videoResource;
        this.descriptionText = descriptionText;
        this.descriptionImage = descriptionImage;
        this.descriptionVideo = descriptionVideo;
        this.answerOptions = answerOptions;
    }

    public long getId() {
        return id;
    }

    public long getReferenceId() {
        return referenceId;
    }

    public LearningCardType getType() {
        return type;
    }

    public String getQuestion() {
        return question;
    }

    public Media getQuestionImage() {
        return questionImage;
    }

    public Media getVideoResource() {
        return videoResource;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public Media getDescriptionImage() {
        return descriptionImage;
    }

    public Media getDescriptionVideo() {
        return descriptionVideo;
    }

    public List<AnswerOption> getAnswerOptions() {
        return answerOptions;
    }
}
