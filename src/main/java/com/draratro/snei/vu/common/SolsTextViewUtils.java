/*
 * Makes a TextView behave like a link: optionally underlining all of its text, selecting the whole
 * text and attaching the click listener.
 */
package com.draratro.snei.vu.common;

import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.BaseMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Utility class for TextView.
 */
public class SolsTextViewUtils {

    /**
     * set TextView Link
     * @param text
     * @param listener
     * @param isUnderLine
     */
    public static void toLinker(TextView text , View.OnClickListener listener , boolean isUnderLine) {
        // Null views or empty text are left untouched.
        if (text == null || TextUtils.isEmpty(text.getText())) {
            return;
        }
        
        if (isUnderLine) {
            //set under line
            String strUrl = text.getText().toString();
            Spannable mySpannableText = Spannable.Factory.getInstance().newSpannable(strUrl);
            final UnderlineSpan span = new UnderlineSpan();
            // Underline covers the whole string, from index 0 to its length.
            mySpannableText.setSpan(span, 0, strUrl.length(), mySpannableText.getSpanFlags(span));
            text.setText(mySpannableText, TextView.BufferType.SPANNABLE);
        }

        // Replaces any previous movement method; long clicks are disabled.
        text.setMovementMethod(new BaseMovementMethod());
        text.setLongClickable(false);

        CharSequence chars = text.getText();
        // Selection only applies when the buffer is Spannable, which the underline branch
        // guarantees.
        if (chars instanceof Spannable) {
            Spannable spannable = (Spannable) chars;
            Selection.setSelection(spannable, 0, chars.length());
        }
        
        // A null listener keeps any existing click listener.
        if (listener != null) {
            text.setOnClickListener(listener);
        }
    }
}
