/*
 * Parcelable record of one day in one book. It holds the date, the user inputs grouped per
 * template, the templates themselves, tags, an update time, a deleted flag and an order. equals
 * and hashCode look only at date, so entries of different books on the same day count as equal in
 * sets and maps. The copy constructor lets JournalDao.moveEntry change a copy without touching the
 * source's lists. The Parcel constructor reads fields in the order writeToParcel writes them.
 */
package app.journal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import app.crypto.AppUtils;

import inputs.InputData;

import time.TimeUtils;

import converters.DateUtils2;

/**
 * Records for a specific day; entries are equal when their dates are equal.
 */
public final class JournalEntry implements Parcelable {

  public Long id;

  public List<List<InputData>> userInputs = new ArrayList<>();

  public Long bookId;

  public Date date;

  public List<Template> templates = new ArrayList<>();

  /**
   * update timestamp
   */
  public TimeUtils updated;

  public ArrayList tags;

  public Boolean deleted;

  public Integer order;

  public JournalEntry() {
  }

  /**
   * The outer and inner userInputs lists, the templates list and the tags list are new lists.
   * Their InputData, Template and tag elements, and the Date object, are shared with the source. A
   * null tags list stays null.
   */
  public JournalEntry(JournalEntry journal) {
    this.date = journal.date;
    this.userInputs = new ArrayList<>();
    for (List<InputData> ui : journal.userInputs) {
      this.userInputs.add(new ArrayList<>(ui));
    }
    this.id = journal.id;
    this.bookId = journal.bookId;
    this.updated = journal.updated;
    this.deleted = journal.deleted;
    this.order = journal.order;
    this.templates = new ArrayList<>(journal.templates);
    if (journal.tags != null) {
      this.tags = new ArrayList<>(journal.tags);
    }
  }

  /**
   * The date is today's midnight in the device's default time zone. id and bookId stay null, and
   * templates and userInputs are empty.
   */
  public static JournalEntry createToday() {
    JournalEntry entry = new JournalEntry();
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    entry.date = calendar.getTime();
    return entry;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    JournalEntry that = (JournalEntry) o;
    return Objects.equals(date, that.date);
  }

  @Override
  public int hashCode() {
    return Objects.hash(date);
  }

  public List<String> getSortedTags() {
    return AppUtils.addMarkerEmoji(tags, order);
  }

  public String getDateString() {
    return DateUtils2.fromDate(date);
  }

  public void setDate(String date) {
    this.date = DateUtils2.toDate(date);
  }

  /**
   * Stores a copy, so later changes to the caller's list do not reach the entry.
   */
  public void setTags(List<String> tags) {
    if (tags != null) {
      this.tags = new ArrayList<>(tags);
    } else {
      this.tags = null;
    }
  }

  /**
   * Stamps the entry as changed now, so that sync takes this copy as the newer one.
   */
  public void touch() {
    updated = TimeUtils.now();
  }

  @Override
  public String toString() {
    return "JournalEntry{" +
            "id=" + id +
            ", bookId=" + bookId +
            ", date=" + date +
            ", updated=" + updated +
            ", deleted=" + deleted +
            ", templates=" + templates +
            '}';
  }

  /**
   * date, userInputs, updated and tags travel as strings converted by DateUtils2. A deleted of
   * null is written as 0 and read back as false.
   */
  public JournalEntry(Parcel in) {
    id = (Long) in.readValue(Long.class.getClassLoader());
    date = DateUtils2.toDate(in.readString());
    userInputs = DateUtils2.toUserInputs(in.readString());
    updated = DateUtils2.toDateTime(in.readString());
    deleted = in.readInt() == 1;
    order = (Integer) in.readValue(Integer.class.getClassLoader());
    bookId = (Long) in.readValue(Long.class.getClassLoader());
    templates = in.createTypedArrayList(Template.CREATOR);
    tags = DateUtils2.toTags(in.readString());
  }

  public static final Creator<JournalEntry> CREATOR = new Creator<JournalEntry>() {
    @Override
    public JournalEntry createFromParcel(Parcel source) {
      return new JournalEntry(source);
    }

    @Override
    public JournalEntry[] newArray(int size) {
      return new JournalEntry[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(id);
    dest.writeString(DateUtils2.fromDate(date));
    dest.writeString(DateUtils2.fromUserInputs(userInputs));
    dest.writeString(DateUtils2.fromDateTime(updated));
    dest.writeInt(deleted != null && deleted ? 1 : 0);
    dest.writeValue(order);
    dest.writeValue(bookId);
    // A null templates list is replaced on the object itself before writing, so the reader's
    // createTypedArrayList always finds an array.
    if (templates == null) {
      templates = new ArrayList<>();
    }
    dest.writeTypedArray(templates.toArray(new Template[]{}), 0);
    dest.writeString(DateUtils2.fromTags(tags));
  }
}
