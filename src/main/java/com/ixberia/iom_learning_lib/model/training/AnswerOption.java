/*
 * One choice of a learning card: the text shown and whether choosing it is right, built by
 * TrainingService from an answer_option row.
 */
package com.ixberia.iom_learning_lib.model.training;

public class AnswerOption {
    private final String text;
    private final boolean correct;

    public AnswerOption(String text, boolean correct) {
        this.text = text;
        this.correct = correct;
    }

    public String getText() {
        return text;
    }

    public boolean isCorrect() {
        return correct;
    }
}
