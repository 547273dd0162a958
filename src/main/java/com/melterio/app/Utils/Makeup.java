package com.melterio.app.Utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

/**
 * Builds styled text step by step. Positions are counted from 1 and both ends are included, so
 * boldify(1, 4) on "Flap: ..." bolds "Flap".
 */
public class Makeup {
    private final SpannableString text;

    public Makeup(String text) {
        this.text = new SpannableString(text);
    }

    public Makeup boldify(int start, int end) {
        text.setSpan(new StyleSpan(Typeface.BOLD), start - 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence apply() {
        return text;
    }
}
