package util.persistent;

/**
 * @param <K> Key
 * @param <V> Value
 */
public final class BlackNode<K, V> extends ValueNode<K, V> {

	public BlackNode(K key, V value, TreeNode<K, V> left, TreeNode<K, V> right) {
		super(key, value, left, right);
	}

	@Override
	public Color getColor() {
		return Color.BLACK;
	}
}
