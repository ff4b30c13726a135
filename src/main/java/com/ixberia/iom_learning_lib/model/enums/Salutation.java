/*
 * Forms of address, each tied to a string resource that getString resolves in the given context,
 * so the label follows that context's language.
 */
package com.ixberia.iom_learning_lib.model.enums;

import android.content.Context;

import androidx.annotation.StringRes;

import com.ixberia.iom_learning_lib.R;

public enum Salutation {
    MISTER(R.string.salutation_mister), MISS(R.string.salutation_miss);

    @StringRes
    private final int label;

    Salutation(@StringRes int label) {
        this.label = label;
    }

    public String getString(Context context) {
        return context.getString(label);
    }
}
