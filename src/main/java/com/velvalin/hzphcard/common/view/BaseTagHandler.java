package com.velvalin.hzphcard.common.view;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * Handles the tags that Html.fromHtml before Android 7.0 leaves out: list items (ul, ol, li) become
 * bullet lines, and strike, s and del strike their text through. Other tags are left to Html.
 */
public class BaseTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        String tagName = tag.toLowerCase();
        if ("ul".equals(tagName) || "ol".equals(tagName)) {
            newLine(output);
        } else if ("li".equals(tagName)) {
            newLine(output);
            if (opening) {
                output.append("\u2022 ");
            }
        } else if ("strike".equals(tagName) || "s".equals(tagName) || "del".equals(tagName)) {
            if (opening) {
                // A zero-length mark where the struck text starts.
                int len = output.length();
                output.setSpan(new StrikethroughSpan(), len, len, Spannable.SPAN_MARK_MARK);
            } else {
                StrikethroughSpan[] marks = output.getSpans(0, output.length(), StrikethroughSpan.class);
                // The newest open mark is the last zero-length one.
                for (int i = marks.length - 1; i >= 0; i--) {
                    if (output.getSpanFlags(marks[i]) == Spannable.SPAN_MARK_MARK) {
                        int start = output.getSpanStart(marks[i]);
                        output.removeSpan(marks[i]);
                        if (start < output.length()) {
                            output.setSpan(new StrikethroughSpan(), start, output.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Starts a new line unless the text is empty or already ends with one.
     */
    private static void newLine(Editable output) {
        int len = output.length();
        if (len > 0 && output.charAt(len - 1) != '\n') {
            output.append('\n');
        }
    }
}
