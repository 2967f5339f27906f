/*
 * Keeps one list of predictors that reset swaps out whole, and that the word checks and suggestion
 * calls read. Loading runs on RxJava's single shared background thread, so successive resets
 * finish in call order. Readers see either the old list or the new one, never a half-built list.
 */
package com.zennobex.inputmethod.latin;

import android.content.Context;

import com.zennobex.common.domain.DictionaryItem;
import com.zennobex.inputmethod.latin.compose.ComposedData;

import app.dictionary.BinaryDictionaryGetter;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import prediction.KeycodePredictorAdapter;
import prediction.NativePredictor;
import prediction.Predictor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Pair;

/**
 * The word predictors of the enabled locales' dictionaries, merged for the suggestion strip:
 * language-model dictionaries (engine 1) predict the next word or complete the typed one, keycode
 * dictionaries (engine 2) complete the typed one.
 */
public final class DictionaryFacilitator {
    /**
     * volatile so that the list written on the loading thread is seen by readers on the main
     * thread. It starts empty, so before the first load no word is valid and no suggestions come.
     */
    private volatile List<Predictor> predictors = Collections.emptyList();

    /**
     * Loads the dictionaries of the locales on one background thread, in call order; until then
     * the ones loaded before stay in use. onLoaded runs on the main thread once they are in use.
     */
    public void reset(Context context, List<String> locales, Runnable onLoaded) {
        // The field is assigned only after load returns. A failure leaves the field unchanged,
        // prints the stack trace and skips onLoaded.
        Completable.fromAction(() -> predictors = load(context, locales))
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onLoaded::run, Throwable::printStackTrace);
    }

    private static List<Predictor> load(Context context, List<String> locales) {
        List<Predictor> loaded = new ArrayList<>();
        for (DictionaryItem item : BinaryDictionaryGetter.getDictionaryFiles(locales, context, false)) {
            // Engine 1 gets a NativePredictor and engine 2 a KeycodePredictorAdapter. Any other
            // engine is skipped, as is any predictor that reports it did not load.
            Predictor predictor = item.engine == 1 ? new NativePredictor(item)
                    : item.engine == 2 ? new KeycodePredictorAdapter(item) : null;
            if (predictor != null && predictor.isLoaded()) {
                loaded.add(predictor);
            }
        }
        return loaded;
    }

    /** Whether a dictionary in use knows the word. */
    public boolean isValidWord(String word) {
        for (Predictor predictor : predictors) {
            if (predictor.isKnownWord(word)) {
                return true;
            }
        }
        return false;
    }

    /** The most probable words of all predictors, each once, at most max. */
    public List<String> getSuggestions(ComposedData composedData, CharSequence textBeforeCursor, int max) {
        List<Pair<String, Float>> candidates = new ArrayList<>();
        for (Predictor predictor : predictors) {
            candidates.addAll(predictor.predict(composedData, textBeforeCursor, true));
        }
        // Highest score first across all predictors. For example, candidates (the 0.9), (a 0.7),
        // (the 0.5), (to 0.4) with max 3 give [the, a, to]: the second "the" is already in the
        // set, so "to" still gets the third place.
        candidates.sort((a, b) -> Float.compare(b.getSecond(), a.getSecond()));
        Set<String> words = new LinkedHashSet<>();
        for (Pair<String, Float> candidate : candidates) {
            if (words.size() < max) {
                words.add(candidate.getFirst());
            }
        }
        return new ArrayList<>(words);
    }
}
