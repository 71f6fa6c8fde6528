package util.persistent;

import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Walks a tree's entries in ascending key order, the order its comparator sorted them in.
 *
 * @param <K> Key
 * @param <V> Value
 */
public final class EntryIterator<K, V> implements Iterator<Map.Entry<K, V>> {

	// The nodes whose entries come next, the smallest on top.
	private final Deque<TreeNode<K, V>> stack = new ArrayDeque<>();

	public EntryIterator(TreeNode<K, V> root, Comparator<K> comparator) {
		pushLeft(root);
	}

	private void pushLeft(TreeNode<K, V> node) {
		while (!node.isEmpty()) {
			stack.push(node);
			node = node.getLeft();
		}
	}

	@Override
	public boolean hasNext() {
		return !stack.isEmpty();
	}

	@Override
	public Map.Entry<K, V> next() {
		if (stack.isEmpty()) {
			throw new NoSuchElementException();
		}
		TreeNode<K, V> node = stack.pop();
		pushLeft(node.getRight());
		return new AbstractMap.SimpleImmutableEntry<>(node.getKey(), node.getValue());
	}
}
