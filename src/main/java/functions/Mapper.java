package functions;

/**
 * Turns a value into another, such as a book into the label its spinner row shows.
 */
public interface Mapper<T, R> {
    R map(T value);
}
