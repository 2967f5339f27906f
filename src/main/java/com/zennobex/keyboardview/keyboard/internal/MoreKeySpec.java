/*
 * Holds the output text of one key variant, fixed at construction.
 */
package com.zennobex.keyboardview.keyboard.internal;

/**
 * One variant of a key (an emoji's skin tones): the text it shows and types.
 */
public final class MoreKeySpec {
    public final String mOutputText;

    public MoreKeySpec(String outputText) {
        mOutputText = outputText;
    }
}
