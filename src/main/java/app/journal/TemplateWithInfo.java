/*
 * Bundles a template with its set of display infos and passes both through an Android Parcel.
 * colorValue relies on singleTemplateInfo, which allows at most one info per template. Equality
 * and hashing combine the template and the whole info set.
 */
package app.journal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Objects;

import app.crypto.AppUtils;

public final class TemplateWithInfo implements Parcelable {
    public static final Parcelable.Creator<TemplateWithInfo> CREATOR = new Parcelable.Creator<TemplateWithInfo>() {
        @Override
        public TemplateWithInfo createFromParcel(Parcel parcel) {
            return new TemplateWithInfo(parcel);
        }

        @Override
        public TemplateWithInfo[] newArray(int size) {
            return new TemplateWithInfo[size];
        }
    };
    public Template template;
    /**
     * A HashSet, so infos with the same name and color are kept only once.
     */
    public HashSet templateInfos;

    @Override
    public int describeContents() {
        return 0;
    }

    public TemplateWithInfo() {
    }

    /**
     * Reads the template first, then the info array, matching the order used by writeToParcel.
     */
    public TemplateWithInfo(Parcel parcel) {
        this.template = (Template) parcel.readParcelable(Template.class.getClassLoader());
        Parcelable[] parcelableArray = parcel.readParcelableArray(TemplateWithInfo.class.getClassLoader());
        // Rebuilding into a HashSet drops duplicates: two written infos with the same name and
        // color come back as one.
        this.templateInfos = new HashSet();
        for (Parcelable parcelable : parcelableArray) {
            this.templateInfos.add((TemplateInfo) parcelable);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TemplateWithInfo other = (TemplateWithInfo) obj;
        // Uses Template.equals and TemplateInfo.equals, so ids, versions and creation times play
        // no part.
        return Objects.equals(this.template, other.template) && Objects.equals(this.templateInfos, other.templateInfos);
    }

    @Override
    public int hashCode() {
        // Objects.hash over the template and the set, consistent with equals because both members'
        // hashCode methods use the fields their equals compares.
        return Objects.hash(this.template, this.templateInfos);
    }

    @Override
    public String toString() {
        return "TemplateWithInfo{template=" + this.template + ", templateInfo=" + this.templateInfos + '}';
    }

    /**
     * Null when there is no info, or when its color is null or empty. Otherwise the color string
     * goes to AppUtils.parseColorName. More than one info throws through singleTemplateInfo.
     */
    public Integer colorValue() {
        TemplateInfo templateInfo = singleTemplateInfo();
        if (templateInfo == null) {
            return null;
        }
        String color = templateInfo.color;
        if (color == null || color.isEmpty()) {
            return null;
        }
        return Integer.valueOf(AppUtils.parseColorName(templateInfo.color));
    }

    public TemplateInfo singleTemplateInfo() {
        // An empty set returns null, one info returns that info, and two or more throw
        // AssertionError.
        if (this.templateInfos.isEmpty()) {
            return null;
        }
        if (this.templateInfos.size() > 1) {
            throw new AssertionError("templateInfo size > 1");
        }
        return (TemplateInfo) this.templateInfos.iterator().next();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.template, 0);
        // The set's iteration order decides the array order. Reading rebuilds a set, so that order
        // does not matter.
        parcel.writeParcelableArray((Parcelable[]) this.templateInfos.toArray(new Parcelable[this.templateInfos.size()]), 0);
    }
}
