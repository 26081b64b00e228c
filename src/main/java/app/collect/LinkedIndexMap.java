/*
 * Adds a HashMap from key to Node over the inherited list, so lookups, contains and getEntry take
 * constant time while iteration keeps insertion order.
 */
package app.collect;

import java.util.HashMap;
import java.util.Map;

public class LinkedIndexMap extends IterableMap {
	private HashMap index = new HashMap();
	
	@Override
	protected Node findNode(Object key) {
		return (Node) index.get(key);
	}
	
	public boolean contains(Object key) {
		return index.containsKey(key);
	}
	
	@Override
	public Object putIfAbsent(Object key, Object value) {
		Node existing = findNode(key);
		if (existing != null)
			return existing.value;
		index.put(key, addNode(key, value));
		return null;
	}
	
	@Override
	public Object remove(Object key) {
		// super.remove must run first, since it finds the node through the index entry this line
		// then drops.
		Object val = super.remove(key);
		index.remove(key);
		return val;
	}
	
	public Map.Entry getEntry(Object key) {
		if (contains(key))
			return (Node) index.get(key);
		return null;
	}
}
