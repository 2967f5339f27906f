/*
 * Models a GIF as Gson fills it from the server's JSON, with each field named by its JSON key.
 * getUrl(type) picks one size's file link from the first media entry. Equality and hashing cover
 * every field, down to the nested MediaBean and Format values. GifItemDiffUtils relies on this to
 * tell a changed GIF from a new one in list updates.
 */
package com.zennobex.function.gifsending.dataclass;

import androidx.recyclerview.widget.DiffUtil;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

/**
 * One GIF of the GIF server's search results, also saved in the recent GIFs list: its page link
 * (itemurl), its link (url) and its files in several sizes (media[0]).
 */
public final class GifItem {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;
    @SerializedName("itemurl")
    private String itemurl;
    @SerializedName("media")
    private List<MediaBean> media;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getItemurl() {
        return itemurl;
    }

    public List<MediaBean> getMedia() {
        return media;
    }

    /** The file URL of the size named type (MediaBean.TYPE_*), null when the GIF has none. */
    public String getUrl(String type) {
        // When media is null or empty, there is no file of any size.
        if (media == null || media.isEmpty()) {
            return null;
        }
        // Only the first entry is read, and any later ones are ignored.
        MediaBean bean = media.get(0);
        // Only the nano and tiny names are matched; any other type, including null or "gif", falls
        // back to the full gif. For example, getUrl("tinygif") gives tinyGif.url and getUrl("x")
        // gives gif.url.
        Format format = MediaBean.TYPE_NANO.equals(type) ? bean.nanoGif
                : MediaBean.TYPE_TINY.equals(type) ? bean.tinyGif : bean.gif;
        return format == null ? null : format.url;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GifItem)) {
            return false;
        }
        GifItem other = (GifItem) o;
        // The lists compare element by element through MediaBean.equals, so two GIFs parsed from
        // the same JSON are equal.
        return Objects.equals(id, other.id) && Objects.equals(title, other.title) && Objects.equals(url, other.url)
                && Objects.equals(itemurl, other.itemurl) && Objects.equals(media, other.media);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, title, url, itemurl, media);
    }

    /** One GIF in the sizes the server offers. */
    public static class MediaBean {
        private static final String TYPE_NANO = "nanogif";
        private static final String TYPE_TINY = "tinygif";
        private static final String TYPE_GIF = "gif";
        /**
         * Exposes the nano and tiny size names to callers that cannot reach the private constants.
         */
        public static final Companion Companion = new Companion();

        @SerializedName(TYPE_NANO)
        private Format nanoGif;
        @SerializedName(TYPE_TINY)
        private Format tinyGif;
        @SerializedName(TYPE_GIF)
        private Format gif;

        public Format getNanoGif() {
            return nanoGif;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof MediaBean && Objects.equals(nanoGif, ((MediaBean) o).nanoGif)
                    && Objects.equals(tinyGif, ((MediaBean) o).tinyGif) && Objects.equals(gif, ((MediaBean) o).gif);
        }

        @Override
        public int hashCode() {
            return Objects.hash(nanoGif, tinyGif, gif);
        }

        public static final class Companion {
            private Companion() {
            }

            public String getTYPE_NANO() {
                return TYPE_NANO;
            }

            public String getTYPE_TINY() {
                return TYPE_TINY;
            }
        }
    }

    /** A GIF file: its URL, its width and height. */
    public static class Format {
        private String url;
        /**
         * Filled from the JSON key dims because no SerializedName is set, and url is filled the
         * same way.
         */
        private List<Integer> dims;

        public String getUrl() {
            return url;
        }

        public List<Integer> getDims() {
            return dims;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Format && Objects.equals(url, ((Format) o).url) && Objects.equals(dims, ((Format) o).dims);
        }

        @Override
        public int hashCode() {
            return Objects.hash(url, dims);
        }
    }

    /** Lists of GIFs: the same GIF has the same id; its contents are the same when all is equal. */
    public static final class GifItemDiffUtils extends DiffUtil.ItemCallback<GifItem> {
        /**
         * The callback holds no state, so one shared instance serves every list.
         */
        public static final GifItemDiffUtils INSTANCE = new GifItemDiffUtils();

        private GifItemDiffUtils() {
        }

        @Override
        public boolean areItemsTheSame(GifItem oldItem, GifItem newItem) {
            // Identity is the id alone, so two GIFs with null ids count as the same item.
            return Objects.equals(oldItem.id, newItem.id);
        }

        @Override
        public boolean areContentsTheSame(GifItem oldItem, GifItem newItem) {
            // A GIF with the same id but any changed field, such as a new title or media URL,
            // makes its row redraw.
            return oldItem.equals(newItem);
        }
    }
}
