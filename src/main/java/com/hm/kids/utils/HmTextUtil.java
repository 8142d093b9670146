/*
 * Holds string helpers: an emptiness test, a cutter that hard-wraps text into fixed-width lines up
 * to a line limit, and a builder that appends span tags and parses them into a Spanned with
 * HtmlCompat.
 */
package com.hm.kids.utils;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

public class HmTextUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String cutTextAndBreakLine(String s, int width, int maxLines) {
        if (isEmpty(s)) {
            return "";
        }
        if (s.length() <= width) {
            return s;
        }

        int textLen = s.length();
        int maxLen = width * maxLines;
        // Text past width * maxLines characters is dropped. For example, width 4, maxLines 2 and
        // abcdefghij give textLen 8, so the result is abcd, a newline, then efgh.
        textLen = maxLen < textLen ? maxLen : textLen;
        int curLine = 0;
        int start = 0, end = 0;
        StringBuffer bufText = new StringBuffer();

        while (start < textLen) {
            if (++curLine > maxLines) {
                break;
            }
            end = start + width > textLen ? textLen : start + width;

            bufText.append(s.substring(start, end));
            if (end < textLen) {
                bufText.append("\n");
            }
            start = end;
        }

        return bufText.toString();
    }

    public static SpannedBuilder htmlText() {
        return new SpannedBuilder();
    }

    public static class SpannedBuilder {
        private StringBuffer elementList = new StringBuffer();

        /**
         * @param text span的文本
         */
        public SpannedBuilder addSpan(String text) {
            // The text is inserted without escaping, so any markup inside it is parsed by
            // create().
            elementList.append("<span>" + text + "</span>");
            return this;
        }

        /**
         * @param text  span的文本
         * @param color #d4ed33
         */
        public SpannedBuilder addSpan(String text, String color) {
            elementList.append(String.format("<span style='color:%s'>%s</span>", color, text));
            return this;
        }

        /**
         * This parses everything appended so far; the buffer is never cleared, so a later create()
         * repeats the earlier spans.
         */
        public Spanned create() {
            return HtmlCompat.fromHtml(elementList.toString(),
                    HtmlCompat.FROM_HTML_MODE_COMPACT);
        }
    }
}
