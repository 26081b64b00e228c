/*
 * Tests IterableMap's insertion-ordered iterators while entries are removed or added during
 * iteration. It also tests its equality and putIfAbsent rules. mapOf fills a map in argument
 * order, mapping each key to the key followed by "!".
 */
package app.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Iterator;
import java.util.Map;

public class IterableMapTest {

    private static IterableMap mapOf(Object... keys) {
        IterableMap map = new IterableMap();
        for (Object key : keys) {
            map.putIfAbsent(key, key + "!");
        }
        return map;
    }

    private static Object nextKey(Iterator it) {
        // The iterators yield Map.Entry objects, and only the key is compared.
        return ((Map.Entry) it.next()).getKey();
    }

    @Test
    public void ascendingIteratorFollowsRemovals() {
        IterableMap map = mapOf("a", "b", "c");
        Iterator it = map.iterator();
        assertEquals("a", nextKey(it));
        // b is removed while the iterator stands on a, before b has been returned.
        map.remove("b");
        assertEquals("removed next node is skipped", "c", nextKey(it));
        assertFalse(it.hasNext());

        map = mapOf("a", "b", "c");
        it = map.iterator();
        nextKey(it);
        map.remove("c");
        map.putIfAbsent("d", "d!");
        assertEquals("b", nextKey(it));
        assertFalse("end moved back to b, so d added later is not visited", it.hasNext());

        map = mapOf("a", "b", "c");
        it = map.iterator();
        // d is added after the iterator was made, so the iterator's end stays at c and d is never
        // visited.
        map.putIfAbsent("d", "d!");
        nextKey(it);
        nextKey(it);
        map.remove("c");
        assertFalse("removing the last node left to visit ends iteration", it.hasNext());
    }

    @Test
    public void descendingIteratorFollowsRemovals() {
        IterableMap map = mapOf("a", "b", "c");
        // Descending iteration starts at the newest key.
        Iterator it = map.descendingIterator();
        assertEquals("c", nextKey(it));
        map.remove("b");
        assertEquals("a", nextKey(it));
        assertFalse(it.hasNext());
    }

    @Test
    public void iteratorWithRemovalContinuesAfterItsRemovedNode() {
        IterableMap map = mapOf("a", "b", "c");
        Iterator it = map.iteratorWithRemoval();
        nextKey(it);
        assertEquals("b", nextKey(it));
        // b has already been returned, and removing it does not stop this iterator from reaching
        // c.
        map.remove("b");
        assertEquals("c", nextKey(it));
        assertFalse(it.hasNext());

        map = mapOf("a", "b");
        it = map.iteratorWithRemoval();
        nextKey(it);
        map.remove("a");
        assertEquals("removing head restarts at the new head", "b", nextKey(it));
    }

    @Test
    public void equalsComparesEntriesInOrder() {
        // Equality needs the same entries, in the same order and the same number.
        assertEquals(mapOf("a", "b"), mapOf("a", "b"));
        assertNotEquals(mapOf("a", "b"), mapOf("b", "a"));
        assertNotEquals(mapOf("a", "b"), mapOf("a"));
    }

    @Test
    public void putIfAbsentKeepsTheExistingValue() {
        IterableMap map = new IterableMap();
        assertNull(map.putIfAbsent("a", 1));
        // The second call returns the kept value 1 and does not store 2.
        assertEquals(1, map.putIfAbsent("a", 2));
        assertEquals(1, map.size());
        // eldest is the first entry inserted, here the only one.
        assertEquals(1, map.eldest().getValue());
    }
}
