/*
 * Turns each image marker in text passed to setText into an ImageSpan over one placeholder
 * character before the TextView stores it; text without the marker prefix goes to the TextView
 * unchanged.
 */
package com.renlano.dragontrader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text view for event and rumour texts: each "[img src=NAME]" marker is shown as the drawable
 * NAME (e.g. goods3), one line high, in place of the marker.
 */
public class GoodsImageTextView extends TextView {
    private static final Pattern MARKER = Pattern.compile("\\[img src=([^\\]]*)\\]");

    public GoodsImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text != null && text.toString().contains("[img src=")) {
            SpannableStringBuilder shown = new SpannableStringBuilder(text);
            Matcher marker = MARKER.matcher(shown);
            while (marker.find()) {
                String name = marker.group(1);
                Drawable image = getContext().getDrawable(
                        getResources().getIdentifier(name, "drawable", getContext().getPackageName()));
                // A square one line high, so the image sits in the line like a glyph.
                image.setBounds(0, 0, getLineHeight(), getLineHeight());
                int start = marker.start();
                shown.replace(start, marker.end(), "\uFFFC");
                shown.setSpan(new ImageSpan(image, name), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The replace shifted the text after start, so the matcher rescans from the
                // beginning; markers already replaced no longer match.
                marker.reset(shown);
            }
            text = shown;
            // SPANNABLE so the TextView keeps the image spans.
            type = BufferType.SPANNABLE;
        }
        super.setText(text, type);
    }
}
