/*
 * Function that maps an EntryMarker to its label; moveEntry uses the shared INSTANCE to collect
 * marker labels.
 */
package app.journal;

import java.util.function.Function;

public final class KeyExtractor implements Function<EntryMarker, String> {

  public static final KeyExtractor INSTANCE = new KeyExtractor();

  @Override
  public String apply(EntryMarker m) {
    return m.label;
  }
}
