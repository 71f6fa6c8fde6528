/*
 * Implements the entry-holding nodes of a persistent left-leaning red-black tree. insert and
 * remove walk down by the comparator, rebuild each node on the path through copy, and call fixUp
 * on the way back; remove first uses moveRedLeft or moveRedRight so a red link travels down with
 * the search. Rotations and flips also return copies, so branches off the path are shared by the
 * old and new tree.
 */
package util.persistent;

import java.util.Comparator;

/**
 * A node that holds an entry. The tree leans left: a red node is only ever a left child, and
 * no red node has a red child.
 *
 * @param <K> Key
 * @param <V> Value
 */
@SuppressWarnings("unchecked")
public abstract class ValueNode<K, V> implements TreeNode<K, V> {

	private final K key;
	private final V value;
	private TreeNode<K, V> left;
	private final TreeNode<K, V> right;

	// Counted when first asked for.
	private int size = -1;

	/**
	 * A null branch stands for the empty subtree.
	 */
	protected ValueNode(K key, V value, TreeNode<K, V> left, TreeNode<K, V> right) {
		this.key = key;
		this.value = value;
		// EmptyNode.insert passes null for both branches; putting the shared empty node in their
		// place lets every walk stop on isEmpty instead of checking for null.
		this.left = left == null ? EmptyNode.EMPTY : left;
		this.right = right == null ? EmptyNode.EMPTY : right;
	}

	public abstract Color getColor();

	/**
	 * Only while a tree is being built, before any map holds the node.
	 */
	void setLeft(TreeNode<K, V> left) {
		this.left = left;
		// Resetting the cache makes the next size call count the new branch.
		size = -1;
	}

	@Override
	public K getKey() {
		return key;
	}

	@Override
	public V getValue() {
		return value;
	}

	@Override
	public TreeNode<K, V> getLeft() {
		return left;
	}

	@Override
	public TreeNode<K, V> getRight() {
		return right;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean isRed() {
		return getColor() == Color.RED;
	}

	@Override
	public int size() {
		if (size < 0) {
			// Each node counts once and keeps the sum; a leaf gives 0 + 1 + 0 = 1, and its parent
			// with two such leaves gives 1 + 1 + 1 = 3.
			size = left.size() + 1 + right.size();
		}
		return size;
	}

	@Override
	public TreeNode<K, V> insert(K key, V value, Comparator<K> comparator) {
		int cmp = comparator.compare(key, this.key);
		ValueNode<K, V> node;
		if (cmp < 0) {
			node = copy(null, null, null, left.insert(key, value, comparator), null);
		} else if (cmp == 0) {
			node = copy(key, value, null, null, null);
		} else {
			node = copy(null, null, null, null, right.insert(key, value, comparator));
		}
		return node.fixUp();
	}

	@Override
	public TreeNode<K, V> remove(K key, Comparator<K> comparator) {
		ValueNode<K, V> node = this;
		if (comparator.compare(key, node.key) < 0) {
			// Before going left, make sure the left child or its left child is red, so the removal
			// below does not take away a black node the path's balance depends on.
			if (!node.left.isRed() && !node.left.getLeft().isRed()) {
				node = node.moveRedLeft();
			}
			node = node.copy(null, null, null, node.left.remove(key, comparator), null);
		} else {
			if (node.left.isRed()) {
				node = node.rotateRight();
			}
			// A match without a right branch is removed by returning the empty subtree in its
			// place.
			if (comparator.compare(key, node.key) == 0 && node.right.isEmpty()) {
				return EmptyNode.EMPTY;
			}
			if (!node.right.isRed() && !node.right.getLeft().isRed()) {
				node = node.moveRedRight();
			}
			if (comparator.compare(key, node.key) == 0) {
				// The smallest entry of the right branch takes this node's place.
				ValueNode<K, V> min = ((ValueNode<K, V>) node.right).min();
				// For example, removing 5 from a node whose right branch holds 6 and 7 gives a
				// node keyed 6 over a right branch holding only 7.
				node = node.copy(min.key, min.value, null, null, ((ValueNode<K, V>) node.right).removeMin());
			} else {
				node = node.copy(null, null, null, null, node.right.remove(key, comparator));
			}
		}
		return node.fixUp();
	}

	@Override
	public TreeNode<K, V> copy(Color color, TreeNode<K, V> left, TreeNode<K, V> right) {
		return copy(null, null, color, left, right);
	}

	/**
	 * A null argument keeps this node's own key, value, color or branch.
	 */
	public ValueNode<K, V> copy(K key, V value, Color color, TreeNode<K, V> left, TreeNode<K, V> right) {
		K k = key == null ? this.key : key;
		// The value follows the key argument: with a key given, the given value is used even if
		// null; with a null key, both are kept.
		V v = key == null ? this.value : value;
		TreeNode<K, V> l = left == null ? this.left : left;
		TreeNode<K, V> r = right == null ? this.right : right;
		Color c = color == null ? getColor() : color;
		return c == Color.RED ? new RedNode<>(k, v, l, r) : new BlackNode<>(k, v, l, r);
	}

	@Override
	public void traverse(NodeVisitor<K, V> visitor) {
		left.traverse(visitor);
		visitor.visitEntry(key, value);
		right.traverse(visitor);
	}

	private ValueNode<K, V> min() {
		return left.isEmpty() ? this : ((ValueNode<K, V>) left).min();
	}

	private TreeNode<K, V> removeMin() {
		// No left branch means this is the smallest entry, and the empty subtree replaces it.
		if (left.isEmpty()) {
			return EmptyNode.EMPTY;
		}
		ValueNode<K, V> node = this;
		if (!node.left.isRed() && !node.left.getLeft().isRed()) {
			node = node.moveRedLeft();
		}
		node = node.copy(null, null, null, ((ValueNode<K, V>) node.left).removeMin(), null);
		return node.fixUp();
	}

	// Restores the left-leaning shape on the way back up.
	private ValueNode<K, V> fixUp() {
		ValueNode<K, V> node = this;
		if (node.right.isRed() && !node.left.isRed()) {
			node = node.rotateLeft();
		}
		if (node.left.isRed() && node.left.getLeft().isRed()) {
			node = node.rotateRight();
		}
		// For example, black 2 with red 1 on the left and red 3 on the right becomes red 2 over
		// black 1 and black 3, passing the red link up to the parent.
		if (node.left.isRed() && node.right.isRed()) {
			node = node.flipColors();
		}
		return node;
	}

	private ValueNode<K, V> moveRedLeft() {
		ValueNode<K, V> node = flipColors();
		// A red left grandchild on the right is rotated over to the left side, and the flip is
		// undone.
		if (node.right.getLeft().isRed()) {
			node = node.copy(null, null, null, null, ((ValueNode<K, V>) node.right).rotateRight());
			node = node.rotateLeft().flipColors();
		}
		return node;
	}

	private ValueNode<K, V> moveRedRight() {
		ValueNode<K, V> node = flipColors();
		if (node.left.getLeft().isRed()) {
			node = node.rotateRight().flipColors();
		}
		return node;
	}

	private ValueNode<K, V> rotateLeft() {
		ValueNode<K, V> child = (ValueNode<K, V>) right;
		ValueNode<K, V> node = copy(null, null, Color.RED, null, child.left);
		return child.copy(null, null, getColor(), node, null);
	}

	private ValueNode<K, V> rotateRight() {
		ValueNode<K, V> child = (ValueNode<K, V>) left;
		ValueNode<K, V> node = copy(null, null, Color.RED, child.right, null);
		return child.copy(null, null, getColor(), null, node);
	}

	private ValueNode<K, V> flipColors() {
		// EmptyNode.copy returns itself, so an empty branch stays black through a flip.
		TreeNode<K, V> l = left.copy(opposite(left), null, null);
		TreeNode<K, V> r = right.copy(opposite(right), null, null);
		return copy(null, null, opposite(this), l, r);
	}

	private static Color opposite(TreeNode<?, ?> node) {
		return node.isRed() ? Color.BLACK : Color.RED;
	}
}
