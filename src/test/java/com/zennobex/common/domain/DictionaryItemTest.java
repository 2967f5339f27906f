/*
 * Checks that two DictionaryItems differing only in dbID collapse into one HashSet entry, so the
 * test expects equals and hashCode to disregard dbID.
 */
package com.zennobex.common.domain;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DictionaryItemTest {

    private static DictionaryItem item(int dbID) {
        DictionaryItem item = new DictionaryItem();
        item.dbID = dbID;
        item.locales = Arrays.asList("de");
        item.md5 = "abc";
        return item;
    }

    @Test
    public void theSameEntryUnderTwoKeysIsKeptOnceInASet() {
        Set<DictionaryItem> ready = new HashSet<>(Arrays.asList(item(1), item(2)));
        assertEquals(1, ready.size());
    }
}
