/*
 * Stores a template's display info, a name, a color string and a creation time, and moves it
 * through an Android Parcel. The public constructor fills in a fixed default color and the current
 * time. The no-argument constructor leaves every field null for the CREATOR. Equality and hashing
 * use name and color only.
 */
package app.journal;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import mirario.diary.journal.R;

import java.util.Objects;

import converters.DateUtils2;
import time.TimeUtils;

public final class TemplateInfo implements Parcelable {
    public static final Parcelable.Creator<TemplateInfo> CREATOR = new Parcelable.Creator<TemplateInfo>() {
        @Override
        public TemplateInfo createFromParcel(Parcel parcel) {
            TemplateInfo templateInfo = new TemplateInfo();
            // The read order of name, color and created time must match writeToParcel, field for
            // field.
            templateInfo.name = parcel.readString();
            templateInfo.color = parcel.readString();
            templateInfo.createdDate = DateUtils2.toTime(parcel.readString());
            return templateInfo;
        }

        @Override
        public TemplateInfo[] newArray(int size) {
            return new TemplateInfo[size];
        }
    };

    public String name;

    public String color;

    public TimeUtils createdDate = null;

    /**
     * Every info made this way starts with the same color string. Only the name differs.
     */
    public TemplateInfo(String name) {
        this.name = name;
        this.color = "#FFFF2ECB";
        this.createdDate = TimeUtils.now();
    }

    public TemplateInfo() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TemplateInfo templateInfo = (TemplateInfo) obj;
        // createdDate is left out, so two infos with the same name and color are equal even when
        // created at different times.
        return Objects.equals(this.name, templateInfo.name) && Objects.equals(this.color, templateInfo.color);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal infos land in the same HashSet
        // bucket.
        return Objects.hash(this.name, this.color);
    }

    @Override
    public String toString() {
        return "TemplateInfo{name='" + this.name + "', color='" + this.color + "'}";
    }

    public static TemplateInfo[] defaultTemplateInfos(Context context) {
        // Returns one info whose name comes from the same free_write resource as the default
        // template.
        return new TemplateInfo[]{new TemplateInfo(context.getString(R.string.free_write))};
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.name);
        parcel.writeString(this.color);
        parcel.writeString(DateUtils2.fromTime(this.createdDate));
    }
}
