package com.stepstone.stepper;

import androidx.annotation.NonNull;

/**
 * Replaces material-stepper's Step, which no registry here serves: a page of a stepper.
 */
public interface Step {

    /**
     * Null when the step's input is valid.
     */
    VerificationError verifyStep();

    void onSelected();

    void onError(@NonNull VerificationError error);
}
