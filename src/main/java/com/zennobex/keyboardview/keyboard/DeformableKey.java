/*
 * Key whose label, code and output text are worked out each time they are read, from the text
 * given to setInput, in a mode fixed by the constructor used. Consonant mode looks up the input's
 * last character in a table and outputs the label it finds as text. Suffix mode matches the end of
 * the input against the list from setSuffixes. It then shows defaultLabel, or the matched tail
 * followed by suffixLabel.
 */
package com.zennobex.keyboardview.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.Log;

import com.zennobex.inputmethod.latin.utils.StringUtils;
import com.zennobex.keyboardview.keyboard.internal.KeyCodes;
import com.zennobex.keyboardview.keyboard.internal.KeyDrawParams;
import com.zennobex.keyboardview.keyboard.internal.KeyStyle;
import com.zennobex.keyboardview.keyboard.internal.KeyboardBuilderParams;
import com.zennobex.keyboardview.keyboard.internal.KeyboardParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class DeformableKey extends Key
{
    private static final int MODE_CONSONANT_LABEL = 1;
    private static final int MODE_SUFFIX_LABEL = 0;

    private static class SuffixMatch
    {
        boolean matched = false;
        int index = 0;
    }; // for temporarily used

    private final int mode;
    private final int code;
    private final HashMap<String, String> labelMap;

    private final String defaultLabel;
    private final String suffixLabel;
    /**
     * The list reference is kept, not copied. It stays null until setSuffixes is called, and while
     * it is null findSuffix reports no match.
     */
    private ArrayList<String> suffixes;

    /**
     * Never null, because both constructors and setInput store an empty string in place of null or
     * empty text.
     */
    private String input;

    public DeformableKey(Context context, String fromConsonantAndLabelTable, TypedArray a, KeyboardParams keyboardParams, KeyboardBuilderParams params, KeyStyle style) {
        super(context, "SemiticDeformableKey", a, keyboardParams, params, style);

        mode = MODE_CONSONANT_LABEL;
        defaultLabel = "";
        suffixLabel = "";
        labelMap = parseLabelTable(fromConsonantAndLabelTable);
        code = KeyCodes.CODE_OUTPUT_TEXT;
        input = "";

        // This is assigned after the fields that computeHashCode reads. suffixes is still null
        // here, so a later setSuffixes call does not change the stored hash.
        mHashCode = computeHashCode();
    }

    public DeformableKey(Context context, String defaultLabel, String suffixLabel, TypedArray a, KeyboardParams keyboardParams, KeyboardBuilderParams params, KeyStyle style) {
        super(context, suffixLabel, a, keyboardParams, params, style);

        mode = MODE_SUFFIX_LABEL;
        this.defaultLabel = defaultLabel;
        this.suffixLabel = suffixLabel;
        labelMap = null;
        code = KeyCodes.getCode(suffixLabel);
        input = "";
        
        mHashCode = computeHashCode();
    }

    /**
     * Reads the table as alternating key,value entries, so "a,X,b,Y" gives {a=X, b=Y}. An odd
     * entry count makes vals[i + 1] throw on the last key; the exception is logged and the pairs
     * read before it are kept. getLabel looks up only one-character keys.
     */
    private HashMap<String, String> parseLabelTable(String table) {
        HashMap<String, String> map = new HashMap<String, String>();

        String[] vals = table.split(",");
        try {
            for (int i = 0; i < vals.length; i += 2) {
                map.put(vals[i], vals[i + 1]);
            }
        } catch (Exception ex) {
            Log.e("DeformableKey", "GetConsonantAndLabelTable exception, consonantsAndLabels = " + table + "\n" + "exception = " + ex.toString());
        }

        return map;
    }

    /**
     * The first suffix in list order that ends text wins, so list order sets priority. For "abc"
     * and suffix "bc", index is 1. Empty or null input never matches.
     */
    private SuffixMatch findSuffix(String text) {
        SuffixMatch match = new SuffixMatch();
        if (TextUtils.isEmpty(text)) {
            return match;
        }
        // no suffixes given yet: nothing matches
        if (suffixes == null) {
            return match;
        }

        int len = text.length();

        for (String suffix : suffixes) {
            // Trying each start index from the end compares tails from shortest to longest, which
            // amounts to an endsWith test. An empty suffix never matches, because every tested
            // tail has at least one character.
            for (int i = len - 1; i >= 0; i--) {
                if (text.substring(i).equals(suffix)) {
                    match.matched = true;
                    match.index = i;
                    return match;
                }
            }
        }
        return match;
    }

    public void setInput(String text) {
        input = TextUtils.isEmpty(text) ? "" : text;
    }

    public void setSuffixes(ArrayList<String> suffixes) {
        this.suffixes = suffixes;
    }

    @Override
    protected int computeHashCode() {
        return Arrays.hashCode(new Object[] { super.computeHashCode(), mode, code, defaultLabel, suffixLabel, suffixes, labelMap });
    }

    @Override
    public int getCode() {
        // In suffix mode, no match takes the code from defaultLabel. A match with a suffixLabel
        // uses the code built from suffixLabel in the constructor. Otherwise the matched tail is
        // used, so input "kab" with suffix "ab" gives getCode("ab").
        if (mode != MODE_CONSONANT_LABEL) {
            SuffixMatch match = findSuffix(input);
            if (!match.matched) {
                return KeyCodes.getCode(defaultLabel);
            }
            if (!TextUtils.isEmpty(suffixLabel)) {
                return code;
            }
            return KeyCodes.getCode(input.substring(match.index));
        }
        else {
            return code;
        }
    }

    @Override
    public String getLabel() {
        if (getForceKeyDisplayLabel() != null) {
            return getForceKeyDisplayLabel();
        }
        else if (mode != MODE_CONSONANT_LABEL) {
            SuffixMatch match = findSuffix(input);
            if (!match.matched) {
                return defaultLabel;
            }
            if (TextUtils.isEmpty(suffixLabel)) {
                return input.substring(match.index);
            }
            else {
                return input.substring(match.index) + suffixLabel;
            }
        }
        else if (TextUtils.isEmpty(input)) {
            return "";
        }
        else {
            // Only the final char is the lookup key, so input "xyz" looks up "z". A missing or
            // empty entry shows as an empty label.
            String label = labelMap.get(input.substring(input.length() - 1));
            return TextUtils.isEmpty(label) ? "" : label;
        }
    }

    @Override
    protected int getNoFollowKeyRatioFlagTextSize(KeyDrawParams params) {
        return StringUtils.codePointCount(getLabel()) > 0 ? params.labelledTextSize : params.unlabelledTextSize;
    }

    @Override
    public String getOutputText() {
        if (mode != MODE_CONSONANT_LABEL) {
            // In suffix mode a single code point is left to getCode, and only a longer label is
            // sent as text. In consonant mode the label is always the output, even when empty.
            return StringUtils.codePointCount(getLabel()) > 1 ? getLabel() : null;
        } else {
            return getLabel();
        }
    }

    @Override
    public String getPreviewLabel() {
        return getLabel();
    }

    @Override
    public int selectTextColor(KeyDrawParams params) {
        if (mode != MODE_CONSONANT_LABEL) {
            String label = getLabel();
            // A null label becomes empty so the equals call below has a receiver.
            label = TextUtils.isEmpty(label) ? "" : label;
            if (label.equals(suffixLabel) && !defaultLabel.equals(suffixLabel)) {
                return super.selectTextColor(params);
            } else {
                return params.textColor;
            }
        } else {
            return params.textColor;
        }
    }

}
