/*
 * Keeps key-value entries in a doubly linked list in insertion order, looking keys up by a linear
 * scan that subclasses can replace by overriding findNode. Every iterator handed out is recorded
 * in a weak-keyed map, and remove() notifies each recorded iterator before unlinking a node so an
 * iteration in progress skips the removed entry without losing its place. Entries are read-only,
 * and putIfAbsent keeps the first value stored for a key.
 */
package app.collect;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class IterableMap implements Iterable {
	Node head;
	private Node tail;
	/**
	 * Used as a weak set: keys are live iterators, values are placeholders, and iterators nobody
	 * references any more drop out with no explicit cleanup.
	 */
	private WeakHashMap iterators = new WeakHashMap();
	private int size = 0;

	public Map.Entry eldest() {
		return head;
	}

	/**
	 * Scans with equals from head to tail, so cost grows with size; returns null when no key
	 * matches.
	 */
	protected Node findNode(Object obj) {
		for (Node node = head; node != null; node = node.next) {
			if (node.key.equals(obj)) {
				return node;
			}
		}
		return null;
	}

	public Iterator descendingIterator() {
		Iterator it = new DescendingIterator(tail, head);
		iterators.put(it, Boolean.FALSE);
		return it;
	}

	public SupportRemoveIterator iteratorWithRemoval() {
		SupportRemoveIterator it = new SupportRemoveIterator();
		iterators.put(it, Boolean.FALSE);
		return it;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof IterableMap)) {
			return false;
		}
		IterableMap that = (IterableMap) obj;
		// Unequal sizes decide at once; otherwise entries are compared pairwise in insertion
		// order, so the same pairs in another order are not equal.
		if (this.size() != that.size()) {
			return false;
		}
		Iterator thisIterator = this.iterator();
		Iterator thatIterator = that.iterator();
		while (thisIterator.hasNext() && thatIterator.hasNext()) {
			Object thisEntry = thisIterator.next();
			Object thatEntry = thatIterator.next();
			if ((thisEntry == null && thatEntry != null)
					|| (thisEntry != null && !thisEntry.equals(thatEntry))) {
				return false;
			}
		}
		return !(thisIterator.hasNext() || thatIterator.hasNext());
	}

	public Map.Entry newest() {
		return tail;
	}

	/**
	 * Always appends at the tail and bumps size without checking for an existing key, so callers
	 * such as putIfAbsent look the key up first.
	 */
	protected Node addNode(Object key, Object val) {
		Node tmp = new Node(key, val);
		size += 1;
		if (tail == null) {
			head = tmp;
			tail = tmp;
			return tmp;
		}
		tail.next = tmp;
		tmp.prev = tail;
		tail = tmp;
		return tmp;
	}

	public Object putIfAbsent(Object key, Object value) {
		Node existing = findNode(key);
		if (existing != null)
			return existing.value;
		addNode(key, value);
		return null;
	}

	@Override
	public int hashCode() {
		int hash = 0;
		for (Object entry : this) {
			hash += entry.hashCode();
		}
		return hash;
	}

	@Override
	public Iterator iterator() {
		Iterator it = new AscendingIterator(head, tail);
		iterators.put(it, Boolean.FALSE);
		return it;
	}

	public Object remove(Object key) {
		Node toRemove = findNode(key);
		if (toRemove == null)
			return null;
		size -= 1;
		// Listeners run before the links are cut, because iterators move their cursor using the
		// removed node's prev and next, which are cleared below.
		if (!iterators.isEmpty()) {
			for (OnRemoveListener listener : (Set<OnRemoveListener>) iterators.keySet()) {
				listener.onNodeRemoved(toRemove);
			}
		}
		Node prev = toRemove.prev;
		if (prev != null) {
			prev.next = toRemove.next;
		} else {
			head = toRemove.next;
		}
		Node next = toRemove.next;
		if (next != null) {
			next.prev = prev;
		} else {
			tail = prev;
		}
		toRemove.next = null;
		toRemove.prev = null;
		return toRemove.value;
	}

	public int size() {
		return size;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		Iterator i = iterator();
		while (i.hasNext()) {
			builder.append(i.next().toString());
			if (i.hasNext())
				builder.append(", ");
		}
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Starts before the head and reads successors lazily, so entries appended later are still
	 * visited; when its current node is removed it steps back to the predecessor, or to the
	 * before-start state, so the next call returns the node that followed.
	 */
	private class SupportRemoveIterator implements Iterator, OnRemoveListener {
		private boolean beforeStart = true;
		private Node current;

		SupportRemoveIterator() {}

		public void onNodeRemoved(Node node) {
			if (node == current) {
				current = current.prev;
				beforeStart = current == null;
			}
		}

		public Map.Entry next() {
			if (beforeStart) {
				beforeStart = false;
				current = head;
			} else {
				current = current != null ? current.next : null;
			}
			return current;
		}

		public boolean hasNext() {
			if (beforeStart) {
				return head != null;
			}
			if (current == null || current.next == null) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Walks from start toward an end node fixed at creation, so nodes appended later are not
	 * visited; subclasses only choose the direction.
	 */
	private static abstract class BaseIterator implements Iterator, OnRemoveListener {
		Node next;
		Node end;

		BaseIterator(Node start, Node end) {
			this.end = end;
			next = start;
		}

		public boolean hasNext() {
			return next != null;
		}

		/**
		 * Returns null once the end node has been returned or end was cleared, which is what turns
		 * hasNext false.
		 */
		private Node advance() {
			if (next == end || end == null)
				return null;
			return step(next);
		}

		abstract Node stepOpposite(Node node);
		abstract Node step(Node node);

		/**
		 * End moves first so advance() sees the new bound. Example, ascending over A, B, C with
		 * next at B: removing B sets next to C; removing C instead pulls end back to B, so
		 * iteration stops after B. Removing a node that is both next and end ends the iteration.
		 */
		public void onNodeRemoved(Node node) {
			if (end == node && node == next) {
				end = next = null;
			}
			if (end == node)
				end = stepOpposite(end);
			if (next == node)
				next = advance();
		}

		public Map.Entry next() {
			Node result = next;
			next = advance();
			return result;
		}
	}

	private static class DescendingIterator extends BaseIterator {
		DescendingIterator(Node start, Node end) {
			super(start, end);
		}

		@Override
		Node stepOpposite(Node node) {
			return node.next;
		}

		@Override
		Node step(Node node) {
			return node.prev;
		}
	}

	static class AscendingIterator extends BaseIterator {
		AscendingIterator(Node start, Node end) {
			super(start, end);
		}

		@Override
		Node stepOpposite(Node node) {
			return node.prev;
		}

		@Override
		Node step(Node node) {
			return node.next;
		}
	}

	/**
	 * Equality and hashCode combine key and value, so both must be non-null; setValue always
	 * throws, keeping entries fixed.
	 */
	static class Node implements Map.Entry {
		Node next;
		Node prev;
		final Object key;
		final Object value;

		Node(Object key, Object value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof Node)) {
				return false;
			}
			Node that = (Node) obj;
			return key.equals(that.key) && value.equals(that.value);
		}

		@Override
		public Object getKey() {
			return key;
		}

		@Override
		public Object getValue() {
			return value;
		}

		@Override
		public int hashCode() {
			return key.hashCode() ^ value.hashCode();
		}

		@Override
		public Object setValue(Object t) {
			throw new UnsupportedOperationException("An entry modification is not supported");
		}

		@Override
		public String toString() {
			return key + "=" + value;
		}
	}

	interface OnRemoveListener {
		void onNodeRemoved(Node node);
	}
}
