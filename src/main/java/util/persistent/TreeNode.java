package util.persistent;

import java.util.Comparator;

/**
 * A node of a persistent red-black tree. Nodes are never changed once a tree holds them: insert,
 * remove and copy return new nodes.
 *
 * @param <K> Key
 * @param <V> Value
 */
public interface TreeNode<K, V> {

	enum Color {
		RED, BLACK
	}

	/**
	 * Called once for each entry, in ascending key order.
	 */
	interface NodeVisitor<K, V> {
		void visitEntry(K key, V value);
	}

	K getKey();

	V getValue();

	TreeNode<K, V> getLeft();

	TreeNode<K, V> getRight();

	boolean isEmpty();

	boolean isRed();

	int size();

	/**
	 * Returns this subtree with the key mapped to the value.
	 */
	TreeNode<K, V> insert(K key, V value, Comparator<K> comparator);

	/**
	 * Returns this subtree without the key, which it must hold.
	 */
	TreeNode<K, V> remove(K key, Comparator<K> comparator);

	/**
	 * A copy with the given color and branches; a null argument keeps this node's own.
	 */
	TreeNode<K, V> copy(Color color, TreeNode<K, V> left, TreeNode<K, V> right);

	void traverse(NodeVisitor<K, V> visitor);
}
