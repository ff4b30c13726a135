package com.ixberia.iom_learning_lib.exception;

/**
 * Thrown when a change can't be written to the local store.
 */
public class PersistenceException extends Exception {

    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
