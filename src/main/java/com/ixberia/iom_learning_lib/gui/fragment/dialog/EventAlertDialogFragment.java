/*
 * newInstance puts the theme, title and button texts in the arguments, which survive recreation,
 * and keeps the two events in fields. onCreateDialog builds the alert from those arguments, and
 * each button's click hands its event to post, which forwards it to the Bus.
 */
package com.ixberia.iom_learning_lib.gui.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixberia.iom_learning_lib.Bus;

/**
 * An alert whose buttons post their events, when given, on the Bus. A cancel button is shown only
 * with a text for it.
 */
public class EventAlertDialogFragment extends DialogFragment {
    private static final String KEY_THEME = "KEY_THEME";
    private static final String KEY_CANCEL_TEXT = "KEY_CANCEL_TEXT";
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_OK_TEXT = "KEY_OK_TEXT";
    /**
     * Events live only in fields, not in the arguments, so a dialog the system restores has null
     * events and its buttons post nothing.
     */
    private Object cancelEvent;
    private Object okEvent;

    public static EventAlertDialogFragment newInstance(@StyleRes int theme, @StringRes int cancelText, Object cancelEvent,
                                                       String title, @StringRes int okText, Object okEvent) {
        final EventAlertDialogFragment fragment = new EventAlertDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt(KEY_THEME, theme);
        arguments.putInt(KEY_CANCEL_TEXT, cancelText);
        arguments.putString(KEY_TITLE, title);
        arguments.putInt(KEY_OK_TEXT, okText);
        fragment.setArguments(arguments);
        fragment.cancelEvent = cancelEvent;
        fragment.okEvent = okEvent;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = requireArguments();
        // A theme of 0 makes the builder use the context's default alert dialog theme.
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), arguments.getInt(KEY_THEME))
                .setTitle(arguments.getString(KEY_TITLE))
                .setPositiveButton(arguments.getInt(KEY_OK_TEXT), (dialog, which) -> post(okEvent));
        // 0 is no resource id, so passing 0 as cancelText leaves the alert with only the OK
        // button.
        if (arguments.getInt(KEY_CANCEL_TEXT) != 0) {
            builder.setNegativeButton(arguments.getInt(KEY_CANCEL_TEXT), (dialog, which) -> post(cancelEvent));
        }
        return builder.create();
    }

    private static void post(Object event) {
        if (event != null) {
            Bus.getInstance().post(event);
        }
    }
}
