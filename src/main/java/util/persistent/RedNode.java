package util.persistent;

/**
 * @param <K> Key
 * @param <V> Value
 */
public final class RedNode<K, V> extends ValueNode<K, V> {

	public RedNode(K key, V value, TreeNode<K, V> left, TreeNode<K, V> right) {
		super(key, value, left, right);
	}

	@Override
	public Color getColor() {
		return Color.RED;
	}
}
