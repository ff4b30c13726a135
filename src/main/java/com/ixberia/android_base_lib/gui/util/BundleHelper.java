package com.ixberia.android_base_lib.gui.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class BundleHelper {

    /**
     * The saved state when the fragment is recreated, else the arguments it was built with.
     */
    public static Bundle getSavedStateOrArguments(Fragment fragment, Bundle savedState) {
        return savedState != null ? savedState : fragment.getArguments();
    }
}
