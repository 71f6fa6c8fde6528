/*
 * Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper), which this
 * machine cannot fetch. It keeps what the app uses: the crop screen, started for a result with a
 * picture and options, that writes the chosen rectangle of the picture to a JPEG file in the cache
 * and hands back its Uri.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Starts the crop screen and carries its result.
 */
public final class CropImage {

    /** Request code the crop screen is started with. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    /** Result code when the picture could not be read or the crop could not be written. */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    public static final String CROP_IMAGE_EXTRA_BUNDLE = "CROP_IMAGE_EXTRA_BUNDLE";
    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    public static final String CROP_IMAGE_EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    /**
     * A crop screen for the picture at source, with default options.
     */
    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    /**
     * The picture and options of one crop screen.
     */
    public static final class ActivityBuilder {

        private final Uri source;

        /** The options; change them before starting. */
        public final CropImageOptions options = new CropImageOptions();

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /**
         * Checks the options and starts the crop screen from activity, whose onActivityResult then
         * gets CROP_IMAGE_ACTIVITY_REQUEST_CODE.
         */
        public void start(Activity activity) {
            options.validate();
            Bundle bundle = new Bundle();
            bundle.putParcelable(CROP_IMAGE_EXTRA_SOURCE, source);
            bundle.putParcelable(CROP_IMAGE_EXTRA_OPTIONS, options);
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(CROP_IMAGE_EXTRA_BUNDLE, bundle);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * The crop screen's result, under CROP_IMAGE_EXTRA_RESULT in the result intent.
     */
    public static final class ActivityResult extends CropImageView.CropResult implements Parcelable {

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                Uri source = in.readParcelable(Uri.class.getClassLoader());
                Uri cropped = in.readParcelable(Uri.class.getClassLoader());
                return new ActivityResult(source, cropped, (Exception) in.readSerializable());
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };

        public ActivityResult(Uri source, Uri cropped, Exception error) {
            super(source, cropped, error);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(sourceUri, flags);
            dest.writeParcelable(croppedUri, flags);
            dest.writeSerializable(error);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
