/*
 * Tests HistoryStore's keyword list. Adding a keyword that is already there moves it to the front
 * instead of storing it twice. Removing a keyword reports whether it was found.
 */
package com.bralazo.color.ad;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HistoryStoreTest {

    @Test
    public void keepsEachKeywordOnceNewestFirstAndRemovesIt() {
        HistoryStore store = new HistoryStore();
        List<String> history = new ArrayList<>();

        store.addKeyword(history, "owls");
        store.addKeyword(history, "boats");
        // The list is ["boats", "owls"] before this line; adding "owls" again moves it to the
        // front and leaves two entries.
        store.addKeyword(history, "owls");
        assertEquals(Arrays.asList("owls", "boats"), history);

        assertTrue(store.removeKeyword(history, "boats"));
        assertFalse(store.removeKeyword(history, "boats"));
        assertEquals(Arrays.asList("owls"), history);
    }
}
