/*
 * Loads the two native libraries the dictionary code needs, each at most once per process. A
 * static flag records a successful load so that later calls skip System.loadLibrary. A failed load
 * is logged and leaves its flag false, so the next call tries again.
 */
package dictionary;

import android.util.Log;

public final class NativeLibLoader {
    private static boolean zengineLoaded;
    private static boolean piccaLoaded;
    public static final NativeLibLoader.LibLoaderHelper helper = new NativeLibLoader.LibLoaderHelper();

    public static final void setZengineLoaded(boolean loaded) {
        zengineLoaded = loaded;
    }

    public static final boolean isZengineLoaded() {
        return zengineLoaded;
    }

    public static final void setPiccaLoaded(boolean loaded) {
        piccaLoaded = loaded;
    }

    public static final boolean isPiccaLoaded() {
        return piccaLoaded;
    }

    public static final class LibLoaderHelper {
        private final void setZengineLoaded(boolean loaded) {
            NativeLibLoader.setZengineLoaded(loaded);
        }

        private final void setPiccaLoaded(boolean loaded) {
            NativeLibLoader.setPiccaLoaded(loaded);
        }

        public final boolean isZengineLoaded() {
            return NativeLibLoader.isZengineLoaded();
        }

        public final boolean isPiccaLoaded() {
            return NativeLibLoader.isPiccaLoaded();
        }

        public final void loadZengine() {
            if (!this.isZengineLoaded()) {
                try {
                    System.loadLibrary("zenginedict");
                    // The flag is set only after loadLibrary returns, so a thrown
                    // UnsatisfiedLinkError never marks the library as loaded.
                    this.setZengineLoaded(true);
                    Log.d("LibLoader", "Load native library zenginedict");
                } catch (UnsatisfiedLinkError e) {
                    Log.e("LibLoader", "Could not load native library zenginedict", e);
                }

            }
        }

        public final void loadPicca() {
            if (!this.isPiccaLoaded()) {
                try {
                    System.loadLibrary("picca_jni");
                    this.setPiccaLoaded(true);
                    Log.d("LibLoader", "Load native library picca_jni");
                } catch (UnsatisfiedLinkError e) {
                    Log.e("LibLoader", "Could not load native library picca_jni", e);
                }

            }
        }
    }
}
