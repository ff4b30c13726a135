package com.stepstone.stepper;

/**
 * Replaces material-stepper's VerificationError, which no registry here serves: why a step's input
 * is not valid.
 */
public class VerificationError {
}
