package com.ixberia.iom_learning_lib.model.enums;

/**
 * SINGLE cards take one answer, MULTIPLE cards any number.
 */
public enum LearningCardType {
    SINGLE, MULTIPLE
}
