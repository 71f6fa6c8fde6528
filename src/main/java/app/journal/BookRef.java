package app.journal;

/**
 * A book paired with an id
 */
public final class BookRef {
  /**
   * Held separately from book.id. Nothing here keeps the two equal.
   */
  public Long id;

  public Book book;
}
