package com.ixberia.iom_learning_lib;

import android.app.Application;

import com.ixberia.iom_learning_lib.model.services.TrainingService;

/**
 * The application that hosts the library's screens; it opens the training store at start.
 */
public class IOMApplication extends Application {
    /**
     * Whether file-backed PDFs offer sharing. A host app may switch it off.
     */
    public static boolean ALLOW_SHARE = true;

    @Override
    public void onCreate() {
        super.onCreate();
        TrainingService.init(this);
    }
}
