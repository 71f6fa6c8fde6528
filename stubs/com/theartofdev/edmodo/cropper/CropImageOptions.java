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
    public float initialCropWindowPaddingRatio = 0.1f;

    /** Whether the crop window keeps the aspect ratio aspectRatioX:aspectRatioY. */
    public boolean fixAspectRatio;

    /** Width part of the aspect ratio. */
    public int aspectRatioX = 1;

    /** Height part of the aspect ratio. */
    public int aspectRatioY = 1;

    /** Whether the menu offers to turn the picture a quarter turn. */
    public boolean allowRotation = true;

    /** Title of the menu item that crops; "Crop" when null. */
    public String cropMenuItemTitle;

    public CropImageOptions() {
    }

    protected CropImageOptions(Parcel in) {
        initialCropWindowPaddingRatio = in.readFloat();
        fixAspectRatio = in.readInt() != 0;
        aspectRatioX = in.readInt();
        aspectRatioY = in.readInt();
        allowRotation = in.readInt() != 0;
        cropMenuItemTitle = in.readString();
    }

    /**
     * Checks the options.
     *
     * @throws IllegalArgumentException if the padding share is not in [0, 0.5) or a part of the
     *                                  aspect ratio is not positive
     */
    public void validate() {
        if (initialCropWindowPaddingRatio < 0 || initialCropWindowPaddingRatio >= 0.5f) {
            throw new IllegalArgumentException("crop window padding must be at least 0 and under 0.5: " + initialCropWindowPaddingRatio);
        }
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("aspect ratio parts must be positive: " + aspectRatioX + ":" + aspectRatioY);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(initialCropWindowPaddingRatio);
        dest.writeInt(fixAspectRatio ? 1 : 0);
        dest.writeInt(aspectRatioX);
        dest.writeInt(aspectRatioY);
        dest.writeInt(allowRotation ? 1 : 0);
        dest.writeString(cropMenuItemTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
