/*
 * A plain holder with public fields. The lists have no initializer, so they start null, unlike
 * those of LocaleItem.
 */
package com.zennobex.function.langdetect.domain;

import java.util.List;

/**
 * The detector file: the word totals that start a detection (levels, ascending), the wait between
 * two shown results (interval, ms) and the locales with their words and thresholds.
 */
public class LangDetectorLocales {

    public long interval;

    public List<Integer> levels;

    public List<LocaleItem> locales;
}
