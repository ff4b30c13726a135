package com.ixberia.iom_learning_lib.gui.events;

/**
 * Posted on the Bus when the user leaves a question card. duration is the visible time in ms.
 */
public class QuestionDoneEvent {
    public final boolean correct;
    public final long startTime;
    public final long learningCardId;
    public final long duration;

    public QuestionDoneEvent(boolean correct, long startTime, long learningCardId, long duration) {
        this.correct = correct;
        this.startTime = startTime;
        this.learningCardId = learningCardId;
        this.duration = duration;
    }
}
