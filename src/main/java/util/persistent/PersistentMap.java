package util.persistent;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

/**
 * A sorted map that is never changed in place: put and remove return a new map and leave this
 * one as it was.
 *
 * @param <K> Key
 * @param <V> Value
 */
public abstract class PersistentMap<K, V> implements Iterable<Map.Entry<K, V>> {

	/**
	 * Names the types a map is built from.
	 */
	public static final class TreeFactory {

		/**
		 * Turns a key of the builder's list into the key of its value map.
		 */
		public interface KeyFunction<A, B> {
			B translate(A key);
		}

		private TreeFactory() {
		}
	}

	public abstract Comparator<K> comparator();

	public abstract boolean containsKey(K key);

	public abstract V get(K key);

	public abstract boolean isEmpty();

	/**
	 * The entries in ascending key order.
	 */
	@Override
	public abstract Iterator<Map.Entry<K, V>> iterator();

	public abstract PersistentMap<K, V> put(K key, V value);

	public abstract PersistentMap<K, V> remove(K key);

	public abstract int size();

	/**
	 * Visits the entries in ascending key order.
	 */
	public abstract void traverse(TreeNode.NodeVisitor<K, V> visitor);
}
