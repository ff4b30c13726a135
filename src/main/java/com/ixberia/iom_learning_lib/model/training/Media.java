package com.ixberia.iom_learning_lib.model.training;

/**
 * An image or video of a learning card, stored as a file on the device.
 */
public class Media {
    private final String filePath;

    public Media(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
