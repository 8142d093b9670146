/*
 * Builds styled text step by step: each append starts a new piece, and each style call spans from
 * that piece's start to the current end. create returns a fresh builder. obtain reuses one shared
 * builder and clears its text, so text returned by an earlier obtain changes on the next call.
 */
package com.fendadex.obberen.core.spans;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import androidx.annotation.ColorInt;

public class SpanFactory {
    private static SpanBuilder instance;

    private SpanFactory() {
    }

    public static SpanBuilder create(String text) {
        SpanBuilder sb = new SpanBuilder();
        sb.setText(text);
        return sb;
    }

    public static SpanBuilder obtain(String text) {
        if (instance == null) {
            synchronized (SpanFactory.class) {
                if (instance == null) {
                    instance = new SpanBuilder();
                }
            }
        }
        instance.setText(text);
        return instance;
    }

    public static class SpanBuilder {
         private SpannableStringBuilder text = new SpannableStringBuilder();
         private int start;
         private int length;
         /**
          * Spans are exclusive at both ends, so text appended later is not pulled into earlier
          * spans.
          */
         private int flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;

        private SpanBuilder applySpan(Object object) {
            // For example, create("Total: ").append("42").style(Typeface.BOLD) gives start 7, so
            // the bold span covers indices 7 to 9, which is only "42".
            text.setSpan(object, start, text.length(), flags);
            return this;
        }

        private void setText(String text) {
            this.text.clear();
            this.start = 0;
            this.length = text.length();
            this.text.append(text);
        }

        private SpanBuilder() {
        }

        public SpannableStringBuilder getText() {
            return text;
        }

        public SpanBuilder clickable(ClickableSpan clickableSpan) {
            applySpan(clickableSpan);
            return this;
        }

        public SpanBuilder color(@ColorInt int color) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            text.setSpan(colorSpan, start, text.length(), flags);
            return applySpan(colorSpan);
        }

        public SpanBuilder append(String text) {
            this.length = text.length();
            this.start = this.text.length();
            this.text.append(text);
            return this;
        }

        public SpanBuilder appendLine(String text) {
            // The newline belongs to the new piece, so the next styles cover it too; "a" followed
            // by appendLine("b") gives start 1 on the text "a\nb".
            return append("\n" + text);
        }

        public void into(TextView target) {
            target.setText(getText());
        }

        public SpanBuilder style(int style) {
            return applySpan(new StyleSpan(style));
        }

        /** Text size of the last piece relative to the normal size (1 keeps it). */
        public SpanBuilder setSize(float proportion) {
            return applySpan(new RelativeSizeSpan(proportion));
        }

    }

}
