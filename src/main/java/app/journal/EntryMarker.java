/*
 * Holds one marker with a nullable id, a label and a nullable order, and carries it through an
 * Android Parcel. writeToParcel and the CREATOR must keep the same field order (markerId, label,
 * order), or reading gives shifted values.
 */
package app.journal;

import android.os.Parcel;
import android.os.Parcelable;

public final class EntryMarker implements Parcelable {
    public static final Parcelable.Creator<EntryMarker> CREATOR = new Parcelable.Creator<EntryMarker>() {
        @Override
        public EntryMarker createFromParcel(Parcel parcel) {
            EntryMarker entryMarker = new EntryMarker();
            // writeValue and readValue carry a null markerId or order through.
            entryMarker.markerId = (Long) parcel.readValue(Long.class.getClassLoader());
            entryMarker.label = parcel.readString();
            entryMarker.order = (Integer) parcel.readValue(Integer.class.getClassLoader());
            return entryMarker;
        }

        @Override
        public EntryMarker[] newArray(int size) {
            return new EntryMarker[size];
        }
    };
    public Long markerId;
    public String label;
    public Integer order;

    public EntryMarker() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Copies the three references. All three types are immutable, so the copy can change its
     * fields without affecting the source.
     */
    public EntryMarker(EntryMarker entryMarker) {
        this.markerId = entryMarker.markerId;
        this.label = entryMarker.label;
        this.order = entryMarker.order;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeValue keeps nulls, unlike writeLong and writeInt.
        parcel.writeValue(this.markerId);
        parcel.writeString(this.label);
        parcel.writeValue(this.order);
    }
}
