/*
 * Stand-in for the Android Image Cropper library's crop screen options
 * (com.theartofdev.edmodo.cropper), which this machine cannot fetch: the options the app sets.
 */
package com.theartofdev.edmodo.cropper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the crop screen starts: the first crop window, its aspect ratio and the menu.
 */
public class CropImageOptions implements Parcelable {

    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };

    /** Share of the picture's width and height left outside the first crop window on each side. */
    public float x = 0.1f;

    /** Whether the crop window keeps the aspect ratio z:A. */
    public boolean y;

    /** Width part of the aspect ratio. */
    public int z = 1;

    /** Height part of the aspect ratio. */
    public int A = 1;

    /** Whether the menu offers to turn the picture a quarter turn. */
    public boolean c0 = true;

    /** Title of the menu item that crops; "Crop" when null. */
    public String h0;

    public CropImageOptions() {
    }

    protected CropImageOptions(Parcel in) {
        x = in.readFloat();
        y = in.readInt() != 0;
        z = in.readInt();
        A = in.readInt();
        c0 = in.readInt() != 0;
        h0 = in.readString();
    }

    /**
     * Checks the options.
     *
     * @throws IllegalArgumentException if the padding share is not in [0, 0.5) or a part of the
     *                                  aspect ratio is not positive
     */
    public void a() {
        if (x < 0 || x >= 0.5f) {
            throw new IllegalArgumentException("crop window padding must be at least 0 and under 0.5: " + x);
        }
        if (z <= 0 || A <= 0) {
            throw new IllegalArgumentException("aspect ratio parts must be positive: " + z + ":" + A);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeInt(y ? 1 : 0);
        dest.writeInt(z);
        dest.writeInt(A);
        dest.writeInt(c0 ? 1 : 0);
        dest.writeString(h0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
