/*
 * Gives a button and a toast the training colours from resources; the toast replaces the default
 * toast layout with a padded, coloured TextView.
 */
package com.ixberia.iom_learning_lib.util;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.ixberia.iom_learning_lib.R;

/**
 * Applies the training colours.
 */
public class ColorHelper {

    public static void tintButtonWithTrainingColors(Button button) {
        ViewCompat.setBackgroundTintList(button, ContextCompat.getColorStateList(button.getContext(), R.color.training));
        button.setTextColor(ContextCompat.getColor(button.getContext(), R.color.training_text));
    }

    public static void showTintedToast(Activity activity, @StringRes int text, int duration) {
        final TextView view = new TextView(activity);
        // One default margin of padding on every side.
        final int padding = activity.getResources().getDimensionPixelSize(R.dimen.margin_default);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundResource(R.color.training);
        view.setTextColor(ContextCompat.getColor(activity, R.color.training_text));
        view.setText(text);
        final Toast toast = new Toast(activity);
        toast.setView(view);
        // duration goes straight to the toast, which expects Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration(duration);
        toast.show();
    }
}
