/*
 * Parses the languages XML resource once, on the first use of any getter, into three static
 * holders: layout name to charset, layout name to label resource, and the Language list in order.
 * Layout and language elements may come in any order, since each start tag is handled on its own
 * and other tags are skipped.
 */
package app.ime.language;

import android.content.res.XmlResourceParser;

import com.android.inputmethod.LEDKeyboardApplication;

import io.megaapp.keyboard.ledrgb.pro.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The language catalog, read once from res/xml/languages.xml: the keyboard layouts (charset and
 * label) and the languages that can be added, in catalog order.
 */
public final class LanguageCatalog {
    private static List<Language> languages;
    private static final Map<String, String> charsets = new HashMap<>();
    private static final Map<String, Integer> labels = new HashMap<>();

    private LanguageCatalog() {
    }

    public static List<Language> getAllLanguages() {
        read();
        return languages;
    }

    /** Layout name -> charset. */
    static Map<String, String> getCharsets() {
        read();
        return charsets;
    }

    /** Layout name -> string resource of its label. */
    static Map<String, Integer> getLabels() {
        read();
        return labels;
    }

    /**
     * Synchronized so that two first callers do not parse at once. languages is set only after the
     * loop, so a non-null list means the maps are filled too.
     */
    private static synchronized void read() {
        if (languages != null) return;
        List<Language> list = new ArrayList<>();
        try (XmlResourceParser parser = LEDKeyboardApplication.getInstance().getResources().getXml(R.xml.languages)) {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                String name = parser.getAttributeValue(null, "name");
                if ("layout".equals(parser.getName())) {
                    charsets.put(name, parser.getAttributeValue(null, "charset"));
                    // A missing label attribute yields 0, which LanguageNames treats as no label.
                    labels.put(name, parser.getAttributeResourceValue(null, "label", 0));
                } else if ("language".equals(parser.getName())) {
                    list.add(new Language(parser.getAttributeValue(null, "locale"),
                            parser.getAttributeValue(null, "layout"),
                            parser.getAttributeValue(null, "layouts").split(","),
                            parser.getAttributeBooleanValue(null, "ascii", false),
                            parser.getAttributeResourceValue(null, "name", 0), null));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // On a parse failure languages stays null, so the next getter call parses again and
            // puts the same keys into the maps again.
            throw new IllegalStateException("res/xml/languages.xml", e);
        }
        languages = list;
    }
}
