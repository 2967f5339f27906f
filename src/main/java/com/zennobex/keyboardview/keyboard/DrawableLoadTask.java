/*
 * Loads the keyboard background for the current theme on a background thread and hands it to a
 * callback on the UI thread. doInBackground asks KeyboardSwitcher for the theme and picks a loader
 * by theme type. A custom theme gives an image file rotated by its EXIF orientation. A downloaded
 * or external theme gives its animated background if it has one, otherwise its static background.
 * Static images are resized to the target size. An animated background also leaves its image in
 * externalDrawable, which onPostExecute reads to choose between the two callback methods.
 */
package com.zennobex.keyboardview.keyboard;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;
import com.zennobex.inputmethod.latin.settings.PreferenceUtils;
import com.zennobex.keyboardview.theme.download.ThemeDownloadTask;
import com.zennobex.keyboardview.theme.external.ExternalTheme;
import com.zennobex.keyboardview.theme.external.ExternalThemeKeyboard;
import sdk.base.graphics.util.ImageUtils;
import com.zennobex.keyboardview.theme.BaseThemeTask;
import com.zennobex.keyboardview.theme.custom.CustomTheme;

import java.io.File;
import java.lang.ref.WeakReference;

public class DrawableLoadTask extends AsyncTask<Object, Void, Drawable>
{
    public interface LoadCallback {
        public void onDrawableLoaded(Drawable drawable);

        void onExternalDrawableLoaded(Drawable drawable, ExternalTheme.ExternalThemeImage externalDrawable);
    }

    private final Resources resources;
    /**
     * Held weakly so the task does not keep the callback reachable. If the callback has been
     * collected, the result is dropped.
     */
    private final WeakReference<LoadCallback> callbackRef;
    private final int targetWidth;
    private final int targetHeight;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes writes made in the
     * former visible in the latter.
     */
    private ExternalTheme.ExternalThemeImage externalDrawable;

    public DrawableLoadTask(Resources resources, int targetWidth, int targetHeight, LoadCallback callback) {
        this.resources = resources;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        callbackRef = new WeakReference<LoadCallback>(callback);

        externalDrawable = null;
    }

    /**
     * A null file or an unreadable EXIF gives 0. Only the three pure rotations map to degrees, so
     * mirrored orientations also give 0.
     */
    private int getImageRotation(File file) {
        if (file == null) {
            return 0;
        }

        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            ExifInterface exif = new ExifInterface(file.toString());
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 
                    ExifInterface.ORIENTATION_NORMAL);
        }
        catch (Exception e) {
            Log.e("Task", "getImageRotate Exception, e=" + e);
        } 

        int rotationInDegrees = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) { // 6
            rotationInDegrees = 90;
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) { // 3
            rotationInDegrees = 180;
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) { // 8
            rotationInDegrees = 270;
        }
        return rotationInDegrees;
    }

    private Drawable loadDownloadedTheme(ThemeDownloadTask theme) {
        // a theme of the list not installed yet has no files
        if (theme.getLocalTheme() == null) {
            return null;
        }
        ExternalTheme.ExternalThemeImage image = theme.getLocalTheme().getDynamicBackground();
        if (image != null) {
            return loadExternalDrawable(image);
        }

        // The static image depends on the backgroundMode setting, read at load time.
        Drawable background = theme.getLocalTheme().getBackgroundDrawable(PreferenceUtils.getInstance().getSettings().backgroundMode);
        return ImageUtils.resizeDrawable(resources, background, targetWidth, targetHeight);
    }

    private Drawable loadExternalTheme(ExternalThemeKeyboard theme) {
        ExternalTheme host = theme.getHost();
        ExternalTheme.ExternalThemeImage image = host.getDynamicBackground();
        if (image != null) {
            return loadExternalDrawable(image);
        }

        Drawable background = host.getBackgroundDrawable();
        return ImageUtils.resizeDrawable(resources, background, targetWidth, targetHeight);
    }

    /**
     * Assigns externalDrawable even when image is null. A null image sends the result to
     * onDrawableLoaded.
     */
    private Drawable loadExternalDrawable(ExternalTheme.ExternalThemeImage image) {
        // Returned at once with no composition. The drawable only gets its content, and starts
        // looping, when the listener below fires.
        final LottieDrawable drawable = new LottieDrawable();

        if (image != null) {
            // start the animation once its composition has been loaded
            image.getAnimation().loadComposition().addListener(new LottieListener<LottieComposition>() {
                @Override
                public void onResult(LottieComposition result) {
                    drawable.setComposition(result);
                    drawable.setRepeatCount(LottieDrawable.INFINITE);

                    try {
                        drawable.playAnimation();
                    }
                    catch (Exception e) {
                        Log.e("Task", e.toString());
                    }
                }
            });

            // Sizes the image to the width and height passed to the constructor.
            image.setSize(targetWidth, targetHeight);
        }

        externalDrawable = image;

        return drawable;
    }

    private Drawable loadCustomTheme(CustomTheme theme) {
        File file = new File(theme.getImagePath());
        int rotationInDegrees = getImageRotation(file);

        Bitmap srcBitmap = ImageUtils.decodeFile(file.getAbsolutePath());
        // A file that can't be decoded yields null, which reaches onDrawableLoaded as null.
        if (srcBitmap == null) {
            return null;
        }

        BitmapDrawable srcDrawable;
        if (rotationInDegrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationInDegrees);

            Bitmap rotatedBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
            // createBitmap can return its source unchanged. Recycling only a distinct source keeps
            // the bitmap wrapped below usable.
            if (rotatedBitmap != srcBitmap) {
                srcBitmap.recycle();
            }

            srcDrawable = new BitmapDrawable(resources, rotatedBitmap);
        }
        else {
            srcDrawable = new BitmapDrawable(resources, srcBitmap);
        }

        return ImageUtils.resizeDrawable(resources, srcDrawable, targetWidth, targetHeight);
    }

    @Override
    protected void onPostExecute(Drawable result) {
        super.onPostExecute(result);

        LoadCallback callback = callbackRef.get();
        if (callback != null) {
            // externalDrawable is set only by loadExternalDrawable, so a non-null value means an
            // animated background. Its image then goes with the drawable to
            // onExternalDrawableLoaded.
            if (externalDrawable == null) {
                callback.onDrawableLoaded(result);
            }
            else {
                callback.onExternalDrawableLoaded(result, externalDrawable);
            }
        }
    }

    @Override
    protected Drawable doInBackground(Object... objects) {
        BaseThemeTask theme = KeyboardSwitcher.getInstance().getKeyboardTheme();
        // no theme before the switcher has one
        if (theme == null) {
            return null;
        }

        // Types 1, 2 and 3 are cast to custom, downloaded and external themes. Any other type
        // loads nothing, and the callback gets null.
        switch (theme.getThemeType()) {
        case 1:
            return loadCustomTheme((CustomTheme)theme);

        case 2:
            return loadDownloadedTheme((ThemeDownloadTask)theme);

        case 3:
            return loadExternalTheme((ExternalThemeKeyboard)theme);

        default:
            return null;
        }
    }
}
