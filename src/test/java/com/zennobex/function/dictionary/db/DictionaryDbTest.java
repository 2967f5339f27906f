/*
 * Stores two dictionary items through the DAO of the DictionaryDb built by ApiServiceManager,
 * reads them back, deletes one by dictionary id and then all the rest. One item has a locale list
 * and path, the other null for both, so the test covers both round-trips. The read-back list
 * equals the inserted objects although the stored rows carry generated dbIDs.
 */
package com.zennobex.function.dictionary.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.dictionary.DictionaryDao;

import com.zennobex.common.api.ApiServiceManager;
import com.zennobex.common.domain.DictionaryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictionaryDbTest {

    private static DictionaryItem item(int id, List<String> locales, String path) {
        DictionaryItem item = new DictionaryItem();
        item.id = id;
        item.engine = 1;
        item.locales = locales;
        item.version = 3;
        item.md5 = "md5-" + id;
        item.downloadUrl = "http://127.0.0.1/dict/" + id;
        item.path = path;
        return item;
    }

    @Test
    public void itemsAreStoredReadBackAndDeleted() {
        DictionaryDao dao = ApiServiceManager.getInstance().create(DictionaryDb.class).getDictionaryDao();
        DictionaryItem english = item(7, Arrays.asList("en_US", "en_GB"), "/dict/7");
        DictionaryItem bare = item(8, null, null);
        // Both items go in through one varargs insert, in this order.
        dao.insert(english, bare);

        List<DictionaryItem> stored = dao.getAll();
        assertEquals(Arrays.asList(english, bare), stored);
        assertEquals(Arrays.asList("en_US", "en_GB"), stored.get(0).locales);
        assertNull(stored.get(1).locales);
        // Row keys are generated on insert, positive and distinct for each row.
        assertTrue(stored.get(0).dbID > 0);
        assertNotEquals(stored.get(0).dbID, stored.get(1).dbID);
        // getAllIds returns the id fields 7 and 8 in insert order, not the generated row keys.
        assertEquals(Arrays.asList(7, 8), dao.getAllIds());

        // the dictionary id, not the row key, selects what is deleted
        dao.deleteById(7);
        assertEquals(Collections.singletonList(8), dao.getAllIds());
        dao.deleteAll();
        assertTrue(dao.getAll().isEmpty());
    }
}
