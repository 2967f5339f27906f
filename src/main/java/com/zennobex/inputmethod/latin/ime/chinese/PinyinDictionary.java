/*
 * Loads the pinyin file into two parallel lists, each line's syllables and its candidates, plus
 * the set of all syllables used and the longest syllable's length. split uses that set to cut
 * typed letters into pieces, and lookUp matches the pieces against every line's syllables to
 * gather candidates with the letter counts they cover. The dictionary is built once by load and
 * only read afterward.
 */
package com.zennobex.inputmethod.latin.ime.chinese;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The pinyin dictionary, pinyin_dict.txt in the zh_CN dictionary's folder: UTF-8, one spelling a
 * line, its syllables joined by "'", then its candidates in frequency order, all separated by
 * spaces ("ni'hao 你好 拟好"). Lines starting with "#" are comments. The syllables are the ones its
 * lines use.
 */
final class PinyinDictionary {
    static final String FILE_NAME = "pinyin_dict.txt";

    /**
     * spellings and words are parallel: index i of both comes from the same line.
     */
    private final List<String[]> spellings = new ArrayList<>();
    private final List<String[]> words = new ArrayList<>();
    private final Set<String> syllables = new HashSet<>();
    /**
     * Bounds how far split looks ahead for a syllable.
     */
    private int longestSyllable;

    static PinyinDictionary load(File folder) throws IOException {
        PinyinDictionary dictionary = new PinyinDictionary();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(new File(folder, FILE_NAME)), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // A blank line trims and splits to [""], and a line with only a spelling has one
                // part; both are skipped like comments.
                String[] parts = line.trim().split("\\s+");
                if (parts.length < 2 || parts[0].startsWith("#")) {
                    continue;
                }
                String[] spelling = parts[0].split("'");
                for (String syllable : spelling) {
                    dictionary.syllables.add(syllable);
                    dictionary.longestSyllable = Math.max(dictionary.longestSyllable, syllable.length());
                }
                dictionary.spellings.add(spelling);
                String[] candidates = new String[parts.length - 1];
                System.arraycopy(parts, 1, candidates, 0, candidates.length);
                dictionary.words.add(candidates);
            }
        }
        return dictionary;
    }

    /**
     * The spelling cut into syllables from the left, each the longest one known; the rest, where
     * no known syllable begins, is the last piece (an unfinished syllable, or no pinyin at all).
     */
    List<String> split(String spelling) {
        List<String> pieces = new ArrayList<>();
        int start = 0;
        while (start < spelling.length()) {
            // Tries the longest slice first, then shorter ones. Example with syllables {ni, hao,
            // ha} and longest 3, "nihaox": at 0, "nih" fails and "ni" matches; at 2, "hao"
            // matches; at 5, "x" fails. The result is [ni, hao, x].
            int end = Math.min(spelling.length(), start + longestSyllable);
            while (end > start && !syllables.contains(spelling.substring(start, end))) {
                end--;
            }
            // No known syllable starts here, so the rest becomes one piece and the loop ends.
            if (end == start) {
                end = spelling.length();
            }
            pieces.add(spelling.substring(start, end));
            start = end;
        }
        return pieces;
    }

    /**
     * Adds the candidates of the pieces: those of all the pieces first, then of fewer leading
     * pieces, down to the first piece alone, each in the file's order; with each, how many letters
     * of the spelling it takes. An unfinished last piece matches the syllables it begins.
     */
    void lookUp(List<String> pieces, List<String> candidates, List<Integer> lengths) {
        // The pieces cover the whole spelling, so letters starts at its full length.
        int letters = 0;
        for (String piece : pieces) {
            letters += piece.length();
        }
        // Longer prefixes come first. Example [ni, hao]: lines spelled "ni'hao" get length 5, then
        // lines spelled "ni" get length 2.
        for (int count = pieces.size(); count > 0; count--) {
            for (int line = 0; line < spellings.size(); line++) {
                if (!matches(spellings.get(line), pieces, count)) {
                    continue;
                }
                for (String word : words.get(line)) {
                    // A word already added keeps its first, longer length.
                    if (!candidates.contains(word)) {
                        candidates.add(word);
                        lengths.add(letters);
                    }
                }
            }
            // Removes the last piece's letters before trying one piece fewer.
            letters -= pieces.get(count - 1).length();
        }
    }

    private boolean matches(String[] spelling, List<String> pieces, int count) {
        if (spelling.length != count) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            String piece = pieces.get(i);
            // Only the final piece of the whole spelling, when it is not a known syllable, may
            // match by prefix. Example [ni, h]: "ni'hao" matches. When count is less than the
            // number of pieces, every compared piece must match exactly.
            boolean unfinished = i == pieces.size() - 1 && !syllables.contains(piece);
            if (!spelling[i].equals(piece) && !(unfinished && spelling[i].startsWith(piece))) {
                return false;
            }
        }
        return true;
    }
}
