/*
 * Base for screens that take their source from fragment arguments: putArguments stores a resource
 * path, an asset name and a URL in a new bundle, and subclasses read the first two back once they
 * are created.
 */
package com.ixberia.iom_learning_lib.gui.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ixberia.android_base_lib.gui.fragment.ButterKnifeFragment;

/**
 * A screen that shows a resource given by a file path or an asset name.
 */
public abstract class URLResourceFragment extends ButterKnifeFragment {
    private static final String KEY_RESOURCE_PATH = "KEY_RESOURCE_PATH";
    private static final String KEY_ASSET_NAME = "KEY_ASSET_NAME";
    private static final String KEY_URL = "KEY_URL";

    public static void putArguments(Fragment fragment, String resourcePath, String assetName, String url) {
        final Bundle arguments = new Bundle();
        arguments.putString(KEY_RESOURCE_PATH, resourcePath);
        arguments.putString(KEY_ASSET_NAME, assetName);
        arguments.putString(KEY_URL, url);
        fragment.setArguments(arguments);
    }

    /**
     * requireArguments throws IllegalStateException when no arguments were set; a source that was
     * not given reads back as null.
     */
    protected String getResourcePath() {
        return requireArguments().getString(KEY_RESOURCE_PATH);
    }

    protected String getAssetName() {
        return requireArguments().getString(KEY_ASSET_NAME);
    }
}
