/*
 * Tests that LinkedIndexMap's key index follows putIfAbsent and remove, and that getEntry returns
 * the entry stored for each key.
 */
package app.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LinkedIndexMapTest {

    @Test
    public void indexFollowsPutAndRemove() {
        LinkedIndexMap map = new LinkedIndexMap();
        map.putIfAbsent("a", 1);
        map.putIfAbsent("b", 2);
        assertTrue(map.contains("a"));
        // a is present, so the call returns 1 and does not store 3.
        assertEquals(1, map.putIfAbsent("a", 3));

        assertEquals(1, map.remove("a"));
        assertFalse(map.contains("a"));
        assertNull(map.remove("a"));
        // After the removal the key is absent again, so this put inserts and returns null. The
        // size is 2, counting b.
        assertNull(map.putIfAbsent("a", 3));
        assertEquals(2, map.size());
    }

    @Test
    public void getEntryReturnsTheKeysOwnEntry() {
        LinkedIndexMap map = new LinkedIndexMap();
        map.putIfAbsent("a", 1);
        map.putIfAbsent("b", 2);
        assertEquals(2, map.getEntry("b").getValue());
        assertEquals(1, map.getEntry("a").getValue());
        // An unknown key gives null rather than another key's entry.
        assertNull(map.getEntry("missing"));
    }
}
