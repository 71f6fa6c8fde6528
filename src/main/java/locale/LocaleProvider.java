package locale;

import java.util.Locale;

/** Provides selected locales */
public interface LocaleProvider {

  /**
   * Returns the locale to apply. Declares no checked exceptions.
   */
  Locale getLocale();
}
