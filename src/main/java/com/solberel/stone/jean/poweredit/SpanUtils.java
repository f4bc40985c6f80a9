/*
 * Builds styled text. addClickableSpans attaches regions that run a range's action when clicked,
 * and addColorSpans colours regions of a new SpannableString.
 */
package com.solberel.stone.jean.poweredit;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;

class SpanUtils {
    /**
     * The same string is modified and returned.
     */
    static SpannableString addClickableSpans(SpannableString string, final ClickRange... ranges) {
        // Each range must lie within the string, or setSpan throws. Exclusive-exclusive spans do
        // not grow over text inserted at their edges.
        for (final ClickRange range : ranges) {
            string.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    range.action.onDismiss();
                }
            }, range.start, range.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return string;
    }

    static SpannableString addColorSpans(String string, ColorRange... ranges) {
        // A new SpannableString is built on each call, while addClickableSpans changes its
        // argument.
        SpannableString spannableString = new SpannableString(string);
        for (ColorRange range : ranges) {
            spannableString.setSpan(new ForegroundColorSpan(range.color), range.start, range.end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;

    }
}
