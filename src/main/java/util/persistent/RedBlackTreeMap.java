package util.persistent;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @param <K> Key
 * @param <V> Value
 */
public final class RedBlackTreeMap<K, V> extends PersistentMap<K, V> {

	/**
	 * Builds a red-black tree from sorted keys in one pass, without inserting them one at a time.
	 */
	public static final class TreeBuilder<A, B, C> {
		public static final class LevelInfo {
			public boolean black;
			public int size;
		}

		public static final class LevelIterable implements Iterable<LevelInfo> {

			public final int height;
			public long mask;

			public LevelIterable(int size) {

				// Example: 6 keys give 7 here, so height is 2 and mask is 3 (binary 11). Level 1
				// then adds a black node and a red node with 2 keys each, and level 0 does the
				// same with 1 key each, which uses all 6 keys.
				size += 1;
				height = (int) Math.floor(Math.log(size) / Math.log(2));

				// The bits of (size + 1) below its highest set bit.
				mask = size & ((long) Math.pow(2, height) - 1);
			}

			@Override
			public Iterator<LevelInfo> iterator() {
				return new Iterator<LevelInfo>() {

					// Levels are visited from the highest one down.
					int level = height - 1;

					@Override
					public boolean hasNext() {
						return level >= 0;
					}

					@Override
					public LevelInfo next() {
						boolean bit = (mask & (1 << level)) != 0;
						LevelInfo info = new LevelInfo();
						info.black = !bit;
						info.size = (int) Math.pow(2, level);
						level--;
						return info;
					}

					// Removal is ignored.
					@Override
					public void remove() {
					}
				};
			}
		}

		public ValueNode<A, C> root;

		public ValueNode<A, C> tail;

		public final List<A> keys;
		public final Map<B, C> values;
		public final PersistentMap.TreeFactory.KeyFunction<A, B> mapper;

		public TreeBuilder(List<A> keys, Map<B, C> values, PersistentMap.TreeFactory.KeyFunction<A, B> mapper) {
			this.keys = keys;
			this.values = values;
			this.mapper = mapper;
		}

		/**
		 * Both halves take length / 2 keys. Every key is used only when length is 2^n - 1, as
		 * addNode passes, for example 7 = 3 + 1 + 3.
		 */
		public TreeNode<A, C> buildTree(int start, int length) {
			if (length == 0) { // Zero elements - no nodes are created.
				return EmptyNode.EMPTY;
			}

			if (length == 1) {
				A key = keys.get(start);
				return new BlackNode<>(key, lookupValue(key), null, null);
			}

			// A balanced subtree of black nodes: the middle key is the root,
			// each half becomes one of its branches.
			int mid = start + length / 2;
			TreeNode<A, C> branch = buildTree(start, length / 2);
			TreeNode<A, C> branch2 = buildTree(mid + 1, length / 2);
			A key = keys.get(mid);
			return new BlackNode<>(key, lookupValue(key), branch, branch2);
		}

		/**
		 * size is a power of two. This node takes one key and its right subtree takes the other
		 * size - 1 keys, for example size 4 uses keys midIndex to midIndex + 3.
		 */
		public void addNode(TreeNode.Color isBlack, int size, int midIndex) {
			// The keys after midIndex form the right branch of the new node; its left
			// child is linked to the node added next.
			TreeNode<A, C> branch = buildTree(midIndex + 1, size - 1);

			A key = keys.get(midIndex);

			ValueNode<A, C> current;
			if (isBlack == TreeNode.Color.RED) {
				current = new RedNode<>(key, lookupValue(key), null, branch);
			} else {
				current = new BlackNode<>(key, lookupValue(key), null, branch);
			}

			if (root == null) {
				root = current;
				tail = current;
			} else {
				tail.setLeft(current);
				tail = current;
			}
		}

		// The values map is keyed by the key the mapper gives.
		public C lookupValue(A key) {
			return values.get(mapper.translate(key));
		}

		public static <A, B, C> RedBlackTreeMap<A, C> buildFrom(
				List<A> keys, Map<B, C> values, PersistentMap.TreeFactory.KeyFunction<A, B> mapper, Comparator<A> comparator
		) {
			TreeNode.Color black = TreeNode.Color.BLACK;
			RedBlackTreeMap.TreeBuilder<A, B, C> sizeThreeBuilder = new RedBlackTreeMap.TreeBuilder<>(keys, values, mapper);
			// Sorts the caller's list in place. The builder holds the same list, so it reads the
			// sorted order.
			Collections.sort(keys, comparator);

			// Nodes are added from the highest level down, taking keys from the end of
			// the sorted list. A set bit in the level mask adds a red node after the
			// black one of that level.
			LevelIterable iterable = new LevelIterable(keys.size());
			Iterator<LevelInfo> levelItr = iterable.iterator();

			// midIndex counts down from the end of the list, so the nodes added later, further
			// down the left spine, hold smaller keys.
			int midIndex = keys.size();
			while (levelItr.hasNext()) {
				LevelInfo nextLevel = levelItr.next();

				midIndex -= nextLevel.size;
				if (nextLevel.black) {
					sizeThreeBuilder.addNode(black, nextLevel.size, midIndex);
				} else {
					sizeThreeBuilder.addNode(black, nextLevel.size, midIndex);
					midIndex -= nextLevel.size;
					sizeThreeBuilder.addNode(TreeNode.Color.RED, nextLevel.size, midIndex);
				}
			}

			TreeNode<A, C> root = sizeThreeBuilder.root;
			// An empty key list yields no levels, so no node is ever added.
			if (root == null) {
				root = EmptyNode.EMPTY;
			}

			return new RedBlackTreeMap<>(root, comparator);
		}
	}

	public TreeNode<K, V> root;

	public Comparator<K> comparator;

	public RedBlackTreeMap(TreeNode<K, V> root, Comparator<K> comparator) {
		this.root = root;
		this.comparator = comparator;
	}

	@Override
	public Comparator<K> comparator() {
		return comparator;
	}

	@Override
	public boolean containsKey(K key) {
		return findNode(key) != null;
	}

	/**
	 * Returns null when the key is absent, and never an empty node.
	 */
	public TreeNode<K, V> findNode(K key) {
		TreeNode<K, V> node = root;
		while (!node.isEmpty()) {
			int i = comparator.compare(key, node.getKey());
			if (i < 0) {
				node = node.getLeft();
			} else if (i == 0) {
				return node;
			} else {
				node = node.getRight();
			}
		}

		return null;
	}

	@Override
	public V get(K key) {
		TreeNode<K, V> node = findNode(key);
		// Returns null both for an absent key and for a key mapped to null; containsKey tells the
		// two apart.
		return node != null ? node.getValue() : null;
	}

	@Override
	public boolean isEmpty() {
		return root.isEmpty();
	}

	@Override
	public Iterator<Map.Entry<K, V>> iterator() {
		return new EntryIterator<>(root, comparator);
	}

	@Override
	public PersistentMap<K, V> put(K key, V value) {
		TreeNode<K, V> node = root.insert(key, value, comparator);
		// The new root is recolored black, since the root of a red-black tree is always black.
		node = node.copy(TreeNode.Color.BLACK, null, null);
		return new RedBlackTreeMap<>(node, comparator);
	}

	@Override
	public PersistentMap<K, V> remove(K key) {
		// An absent key returns this same map, so no new tree is built.
		if (!containsKey(key)) {
			return this;
		}

		TreeNode<K, V> node = root.remove(key, comparator);
		node = node.copy(TreeNode.Color.BLACK, null, null);
		return new RedBlackTreeMap<>(node, comparator);
	}

	@Override
	public int size() {
		return root.size();
	}

	@Override
	public void traverse(TreeNode.NodeVisitor<K, V> visitor) {
		root.traverse(visitor);
	}

}
