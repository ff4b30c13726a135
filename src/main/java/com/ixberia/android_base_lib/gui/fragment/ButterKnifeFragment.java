/*
 * Base for fragments that declare their views as annotated fields: the subclass supplies only a
 * layout id, onCreateView inflates it and binds the fields, and onDestroyView releases the
 * binding, so the fields hold views only between those two calls.
 */
package com.ixberia.android_base_lib.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Inflates the layout given by getLayoutRid() and binds the @BindView fields to its views.
 */
public abstract class ButterKnifeFragment extends Fragment {
    private Unbinder unbinder;

    @LayoutRes
    protected abstract int getLayoutRid();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutRid(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
