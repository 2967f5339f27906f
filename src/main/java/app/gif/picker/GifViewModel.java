/*
 * Holds the GIF picker's state, each part exposed as LiveData: the recent-GIF list, the trending
 * categories, and one paged GIF list per search tag. Recent GIFs are stored as JSON in a file.
 * Reads and writes of that file run on RxJava's io scheduler under one lock, and their results are
 * applied on the main thread. Categories arrive through the repository callback into onLoaded.
 * Paged lists come from a GifDataSourceFactory, which receives this model as its
 * GifCategoryListener. clearDisposables cancels any pending file work.
 */
package app.gif.picker;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.google.gson.Gson;

import com.zennobex.function.gifsending.dataclass.GifItem;
import com.zennobex.function.gifsending.send.gif.GifCategoryItems;
import com.zennobex.function.gifsending.send.gif.paging.GifCategoryListener;
import com.zennobex.function.gifsending.send.gif.paging.GifDataSourceFactory;

import prefs.FileUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Toda la parte del Menú de GIF con RxJava.
 */
public final class GifViewModel extends AndroidViewModel implements GifRepository.CategoriesListener, GifCategoryListener {

    /**
     * This is the single list that recentGifsLiveData publishes; it is changed in place, so
     * observers receive the same instance each time.
     */
    private final ArrayList<GifItem> recentGifs = new ArrayList<>();
    private final MutableLiveData<ArrayList<GifItem>> recentGifsLiveData = new MutableLiveData<>();
    private final MutableLiveData<GifCategoryItems> categoriesLiveData = new MutableLiveData<>();
    /**
     * Caches paged lists by tag, so repeated requests for the same tag share one LiveData and the
     * pages it has already loaded.
     */
    private HashMap<String, LiveData<PagedList<GifItem>>> pagedListsByTag = new HashMap<>();
    /**
     * Serializes readRecentGifs and writeRecentGifs, which may run at the same time on different
     * io threads.
     */
    private final Object lock = new Object();
    private final CompositeDisposable disposables = new CompositeDisposable();

    static {
        // Builds a Companion and discards it; no reference to it is kept.
        new Companion(null);
    }

    private final boolean writeRecentGifs(Context context, List<GifItem> list) throws IOException {
        synchronized (this.lock) {
            File file = FileUtils.getFile(context, ".recent_gif_list");
            FileUtils.prepareFile(file);
            try {
                FileUtils.createFile(file);
            } catch (IOException e) {
                // If the file cannot be created, this returns false instead of throwing. An
                // IOException from opening the FileWriter below still propagates.
                return false;
            }
            Intrinsics.checkExpressionValueIsNotNull(file, "file");
            String path = file.getPath();
            FileWriter fileWriter = new FileWriter(path);
            try {
                new Gson().toJson(list, fileWriter);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // The writer is closed on every path, including after a Gson failure.
                fileWriter.close();
            }
            return true;
        }
    }

    private final List<GifItem> readRecentGifs(Context context) throws IOException {
        synchronized (this.lock) {
            File file = FileUtils.getFile(context, ".recent_gif_list");
            List<GifItem> savedGifs = null;
            if (FileUtils.exists(file)) {
                Intrinsics.checkExpressionValueIsNotNull(file, "file");
                String path = file.getPath();
                FileReader fileReader = new FileReader(path);
                try {
                    savedGifs = new Gson().fromJson(fileReader, new GifListTypeToken().getType());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    fileReader.close();
                }
            }
            // Null comes from a missing file, a parse error, or an empty file, for which Gson
            // returns null; each of these gives an empty list.
            if (savedGifs != null) {
                return savedGifs;
            }
            return new ArrayList<>();
        }
    }

    public final LiveData<PagedList<GifItem>> pagedGifsFor(String tag) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        if (pagedListsByTag.get(tag) == null) {
            GifDataSourceFactory dataSourceFactory = new GifDataSourceFactory(tag, this);
            PagedList.Config.Builder builder = new PagedList.Config.Builder();
            // Each page requests 10 items; all other PagedList settings keep their defaults.
            builder.setPageSize(10);
            PagedList.Config pagedListConfig = builder.build();
            Intrinsics.checkExpressionValueIsNotNull(pagedListConfig, "PagedList.Config.Builder\u2026                 .build()");
            // LivePagedListBuilder creates data sources from the factory when needed, and loading
            // starts once the LiveData is observed.
            LiveData<PagedList<GifItem>> pagedList = new LivePagedListBuilder<>(dataSourceFactory, pagedListConfig).build();
            Intrinsics.checkExpressionValueIsNotNull(pagedList, "LivePagedListBuilder(dat\u2026 pagedListConfig).build()");
            pagedListsByTag.put(tag, pagedList);
        }
        LiveData<PagedList<GifItem>> pagedList = pagedListsByTag.get(tag);
        if (pagedList != null) {
            return pagedList;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    public void onEmpty() {
    }

    public final void loadRecentGifsAsync(final Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<GifItem>>() {
            @Override
            public final void subscribe(ObservableEmitter<List<GifItem>> emitter) throws IOException {
                Intrinsics.checkParameterIsNotNull(emitter, "it");
                emitter.onNext(GifViewModel.this.readRecentGifs(context));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<GifItem>>() {
            @Override
            public final void accept(List<GifItem> list) {
                // Replaces the contents rather than the list itself, so the LiveData keeps
                // publishing the same instance. This runs on the main thread, as setValue
                // requires.
                GifViewModel.this.recentGifs.clear();
                GifViewModel.this.recentGifs.addAll(list);
                GifViewModel.this.recentGifsLiveData.setValue(GifViewModel.this.recentGifs);
            }
        }, Throwable::printStackTrace);
        disposables.add(disposable);
    }

    public final void addRecentGif(final Context context, GifItem gifItem) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(gifItem, "gifItem");
        ArrayList<GifItem> duplicates = new ArrayList<>();
        for (GifItem item : recentGifs) {
            // Objects.equals matches by id and treats two null ids as equal. Every match is
            // removed, so [A, B, C] with B added again becomes [B, A, C].
            if (java.util.Objects.equals(item.getId(), gifItem.getId())) {
                duplicates.add(item);
            }
        }
        if (duplicates.size() > 0) {
            recentGifs.removeAll(duplicates);
        }
        recentGifs.add(0, gifItem);
        // setValue must be called on the main thread, so addRecentGif must be called there too.
        recentGifsLiveData.setValue(recentGifs);
        // The write runs on a background thread and its Boolean result is discarded; it saves
        // the list as it is now, and a failed write is only printed.
        final List<GifItem> savedGifs = new ArrayList<>(recentGifs);
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public final void subscribe(ObservableEmitter<Boolean> emitter) throws IOException {
                Intrinsics.checkParameterIsNotNull(emitter, "it");
                emitter.onNext(GifViewModel.this.writeRecentGifs(context, savedGifs));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(NoOpConsumer.INSTANCE, Throwable::printStackTrace);
        disposables.add(disposable);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override
    public void onLoaded(GifCategoryItems gifCategoryItems) {
        // Only a response that carries a tag list is published; null items or null tags leave the
        // previous value in place.
        if ((gifCategoryItems != null ? gifCategoryItems.getTags() : null) != null) {
            categoriesLiveData.setValue(gifCategoryItems);
        }
    }

    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onLoadFinished() {
    }

    public final LiveData<ArrayList<GifItem>> getRecentGifs() {
        return recentGifsLiveData;
    }

    public final void clearDisposables() {
        // clear disposes pending subscriptions but keeps the container usable, so later loads and
        // saves still work.
        disposables.clear();
    }

    public final MutableLiveData<GifCategoryItems> observeCategories() {
        // Every call starts a new request and returns the same LiveData, which updates when the
        // response is loaded.
        GifRepository.Companion.getInstance().fetchCategories(this);
        return categoriesLiveData;
    }

    public GifViewModel(Application application) {
        super(application);
        Intrinsics.checkParameterIsNotNull(application, "application");
    }
}
