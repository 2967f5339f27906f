/*
 * Filters one text on demand and keeps no state of its own. The splitting pattern comes from
 * LangDetector's shared instance, and the known-word check uses whatever dictionaries the
 * facilitator has in use at call time.
 */
package com.zennobex.function.langdetect

import com.zennobex.inputmethod.latin.DictionaryFacilitator
import java.util.Locale

/**
 * Picks the words of typed text that the language detector counts: the text split at spaces and
 * punctuation, lowercased in the first current locale, without tokens holding digits and without
 * the words the keyboard's dictionaries of the current locales know. A repeated word stays once per
 * repeat.
 */
object WordExtractor {

    fun extractWords(locales: List<String>, text: String, facilitator: DictionaryFacilitator): List<String> {
        // A tag like en_US becomes en-US, the form forLanguageTag reads. With no locale, the root
        // locale lowercases without any language-specific rules.
        val locale = if (locales.isEmpty()) Locale.ROOT else Locale.forLanguageTag(locales[0].replace('_', '-'))
        return LangDetector.instance.wordSeparator.split(text)
                .map { it.trim().lowercase(locale) }
                .filter { it.isNotEmpty() && it.none(Char::isDigit) && !facilitator.isValidWord(it) }
    }
}
