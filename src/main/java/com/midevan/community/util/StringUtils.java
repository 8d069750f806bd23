/*
 * Cuts text to about wordCount words, counting two word-iterator boundaries per word (the word and
 * the gap after it), and always appends "...".
 */
package com.midevan.community.util;

import java.text.BreakIterator;

public class StringUtils {
    public static String makeSnippet(String target, int wordCount){
        BreakIterator bi = BreakIterator.getWordInstance();
        bi.setText(target);
        int end = 0;
        int next = 0;
        next = bi.next();
        int index = 0;
        while(next != -1 && index < (wordCount * 2)){
            end = next;
            next = bi.next();
            index++;
        }

        String snippet = target.substring(0, end) + "...";

        return snippet;
    }
}
