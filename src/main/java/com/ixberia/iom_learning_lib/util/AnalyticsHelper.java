package com.ixberia.iom_learning_lib.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.ixberia.android_base_lib.util.Logger;

/**
 * Stand-in for the analytics service, which is not part of this library: it only logs the screen.
 */
public class AnalyticsHelper {

    public static void setFragmentName(String name, Fragment fragment, Activity activity) {
        Logger.i(fragment, "Screen " + name + ": " + fragment.getClass().getSimpleName());
    }
}
