/*
 * Book is a Parcelable record that journal entries point to through their bookId. It holds a
 * display name, a color kept as a string (getColorInt turns it into an int), an update time, a
 * deleted flag and an order. createDefaults builds the single seed book with id 0, and
 * JournalDatabaseCallback later renames that book by its id. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them.
 */
package app.journal;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import mirario.diary.journal.R;

import app.crypto.AppUtils;

import time.TimeUtils;

import converters.DateUtils2;

/**
 * A book entry that date can be organized with books
 */
public final class Book implements Parcelable {

  public Long id;

  public String name;

  public String color;

  public TimeUtils updated = TimeUtils.now();

  public Boolean deleted = false;

  public Integer order = 1;

  public Book(){

  };

  public final Integer getColorInt(){
    return AppUtils.parseColorName(color);
  }

  /**
   * Leaves deleted at its field default of false.
   */
  public Book(Long id, String name, String color, TimeUtils updated, Integer order) {
    this.id = id;
    this.name = name;
    this.color = color;
    this.updated = updated;
    this.order = order;
  }

  public static Book[] createDefaults(Context context) {
    // The color resource int is stored as a hex string so getColorInt can parse it back.
    Book defaultBook =  new Book(0L, context.getString(R.string.my_journal), AppUtils.toHexString(context.getResources().getColor(R.color.default_book_color)), TimeUtils.now().offset(10L), 0);
    return new Book[]{defaultBook};
  }

  @Override
  public String toString() {
    return "Book{" +
            "id=" + id +
            ", name='" + name + '\'' +
            ", color='" + color + '\'' +
            ", updated=" + updated +
            ", deleted=" + deleted +
            ", order=" + order +
            '}';
  }

  public Book(Parcel in){
    id = (Long) in.readValue(Long.class.getClassLoader());
    name = in.readString();
    color = in.readString();
    updated = DateUtils2.toDateTime(in.readString());
    deleted = in.readInt() == 1;
    order = in.readInt();
  }

  public static final Creator<Book> CREATOR = new Creator<Book>() {
    @Override
    public Book createFromParcel(Parcel source) {
      return new Book(source);
    }

    @Override
    public Book[] newArray(int size) {
      return new Book[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(id);
    dest.writeString(name);
    dest.writeString(color);
    dest.writeString(DateUtils2.fromDateTime(updated));
    // A null deleted is written as 0 and so comes back as false. order must be non-null, because
    // writeInt unboxes it.
    dest.writeInt(deleted != null && deleted ? 1 : 0);
    dest.writeInt(order);
  }
}
