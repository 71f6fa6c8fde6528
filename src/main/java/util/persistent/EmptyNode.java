package util.persistent;

import java.util.Comparator;

/**
 * The empty subtree below every leaf. It is black and one instance serves all trees.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class EmptyNode<K, V> implements TreeNode<K, V> {

	public static final EmptyNode EMPTY = new EmptyNode();

	private EmptyNode() {
	}

	@Override
	public K getKey() {
		return null;
	}

	@Override
	public V getValue() {
		return null;
	}

	@Override
	public TreeNode<K, V> getLeft() {
		return this;
	}

	@Override
	public TreeNode<K, V> getRight() {
		return this;
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public boolean isRed() {
		return false;
	}

	@Override
	public int size() {
		return 0;
	}

	// A new entry always starts as a red leaf.
	@Override
	public TreeNode<K, V> insert(K key, V value, Comparator<K> comparator) {
		return new RedNode<>(key, value, null, null);
	}

	@Override
	public TreeNode<K, V> remove(K key, Comparator<K> comparator) {
		return this;
	}

	@Override
	public TreeNode<K, V> copy(Color color, TreeNode<K, V> left, TreeNode<K, V> right) {
		return this;
	}

	@Override
	public void traverse(NodeVisitor<K, V> visitor) {
	}
}
