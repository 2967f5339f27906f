package app.theme.download;

import app.theme.download2.DownloadThemeItems;

import n.x.e_2;

public interface ItemsApi {
    @e_2("items?api_key=YOUR_API_KEY")
    n.b<DownloadThemeItems> fetchItems();

    // Forces Holder to be initialized when the interface is loaded.
    boolean initialized = initialize();
    static boolean initialize() {
        Holder _instance = Holder.INSTANCE;
        return true;
    }

    /**
     * Holder has no state. Building INSTANCE only forces this class to load.
     */
    final class Holder {
        static final Holder INSTANCE = new Holder();
        private Holder() {}
    }
}
