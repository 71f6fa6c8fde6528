/*
 * A Parcelable that wraps a list of integer ids. CREATOR rebuilds the list by reading a count,
 * then an int array of that length, and boxing each value into a new ArrayList.
 */
package app.crypto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class IdListParcelable implements Parcelable {

    public List<Integer> ids;

    public IdListParcelable(List<Integer> ids) {
        this.ids = ids;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel contents include no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<IdListParcelable> CREATOR = new Creator() {

        @Override
        public IdListParcelable createFromParcel(Parcel parcel) {
            List<Integer> ids = new ArrayList<>();
            // The count must come before the array in the parcel. readIntArray throws unless the
            // target array has exactly the length stored there.
            int size = parcel.readInt();
            int[] array = new int[size];
            parcel.readIntArray(array);
            // A count of 0 yields an empty list.
            for (int i = 0; i < size; i++)
                ids.add(array[i]);
            return new IdListParcelable(ids);
        }

        @Override
        public IdListParcelable[] newArray(int size) {
            // Returns an array of nulls of the requested size for the platform to fill.
            return new IdListParcelable[size];
        }
    };
}
