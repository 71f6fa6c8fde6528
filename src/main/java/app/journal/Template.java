/*
 * Describes a journal template: a name, an id, a version, a hidden flag, created and modified
 * times, and a list of items. It can be written to and read from an Android Parcel, and it builds
 * the app's default template. Two templates compare equal by name, items and hidden flag only.
 */
package app.journal;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import mirario.diary.journal.R;

import java.util.ArrayList;
import java.util.Objects;

import app.tags.TemplateItem;
import app.tags.TemplateItemList;

import converters.DateUtils2;
import time.TimeUtils;

public final class Template implements Parcelable {
    public static final Parcelable.Creator<Template> CREATOR = new Parcelable.Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel parcel) {
            // Reads back in exactly the order writeToParcel writes: name, id, version, hidden,
            // created, modified, then the items.
            Template template = new Template();
            template.name = parcel.readString();
            template.id = parcel.readLong();
            template.version = parcel.readLong();
            // hidden travels as the text of Boolean.toString, so "true" reads back as true and any
            // other text as false.
            template.hidden = Boolean.valueOf(parcel.readString());
            template.createdDate = DateUtils2.toTime(parcel.readString());
            template.modifiedDate = DateUtils2.toTime(parcel.readString());
            // Each element is cast to TemplateItem; if an element is any other Parcelable, the
            // cast throws ClassCastException.
            Parcelable[] parcelables = parcel.readParcelableArray(getClass().getClassLoader());
            ArrayList<TemplateItem> items = new ArrayList<>();
            for (Parcelable parcelable : parcelables) {
                items.add((TemplateItem) parcelable);
            }
            template.items2 = new TemplateItemList(items);
            return template;
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };
    public Long id;

    public Boolean hidden;

    public TemplateItemList items2;

    public String name;

    public Long version;

    public TimeUtils createdDate = null;

    public TimeUtils modifiedDate;

    /**
     * version starts at 0, hidden at false, and the modified time at the moment of construction,
     * whatever createdDate is passed.
     */
    public Template(Long id, String name, TemplateItemList items2, TimeUtils createdDate) {
        this.version = 0L;
        this.hidden = false;
        this.id = id;
        this.name = name;
        this.items2 = items2;
        this.createdDate = createdDate;
        this.modifiedDate = TimeUtils.now();
    }

    public Template() {
        this.version = 0L;
        this.hidden = false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Template templateObj = (Template) obj;
        // id, version and the two times are ignored, so two copies that differ only in id are
        // equal.
        return Objects.equals(this.name, templateObj.name) && Objects.equals(this.items2, templateObj.items2) && Objects.equals(this.hidden, templateObj.hidden);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // Uses name and items2 but not hidden. Objects equal under equals still hash the same, but
        // a null name or items2 throws here.
        int hashCode = this.name.hashCode();
        return this.items2.hashCode() + (hashCode * 31);
    }

    @Override
    public String toString() {
        return "Template{id=" + this.id + ", name='" + this.name + "', version=" + this.version + ", hidden=" + this.hidden + '}';
    }

    public static Template[] defaultTemplates(Context context) {
        // Builds one template with id 0, named by the free_write string, from a fixed one-item
        // JSON list. Its created time is TimeUtils.now() passed through withOffset(10L).
        return new Template[]{new Template(0L, context.getString(R.string.free_write), TemplateItemList.fromJson("[{\"t\":\"W\",\"n\":0,\"x\":\"\"}]"), TimeUtils.now().withOffset(10L))};
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.name);
        // id and version are unboxed, so a null id or version throws NullPointerException while
        // writing.
        parcel.writeLong(this.id.longValue());
        parcel.writeLong(this.version.longValue());
        parcel.writeString(this.hidden.toString());
        parcel.writeString(DateUtils2.fromTime(this.createdDate));
        parcel.writeString(DateUtils2.fromTime(this.modifiedDate));
        parcel.writeParcelableArray((Parcelable[]) this.items2.items.toArray(new Parcelable[this.items2.items.size()]), 0);
    }
}
