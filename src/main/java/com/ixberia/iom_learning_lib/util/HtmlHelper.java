/*
 * Turns HTML into styled text, with legacy separation of block elements.
 */
package com.ixberia.iom_learning_lib.util;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

public class HtmlHelper {

    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
