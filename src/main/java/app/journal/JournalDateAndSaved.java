/*
 * Pairs a date with a saved flag for JournalDao.getDatesSaved; saved starts as true.
 */
package app.journal;

import java.util.Date;

public final class JournalDateAndSaved {

  public boolean saved = true;
  public Date date;

  @Override
  public String toString() {
    return "JournalDateAndSaved{" +
            "date=" + date +
            ", saved=" + saved +
            '}';
  }
}
