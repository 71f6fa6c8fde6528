/*
 * A template entry with a type, its text, a line count and a JSON data object. Items are built
 * either directly or from a Parcel, and the Parcel constructor reads fields in exactly the order
 * writeToParcel writes them. getData and writeToParcel replace a null data object with an empty
 * one before use. createView turns an item into a block view, and equals compares the data by
 * content through a map conversion.
 */
package app.tags;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import blocks.BlockView;
import blocks.TemplateBlockView;

import java.util.Objects;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import app.crypto.AppUtils;

public final class TemplateItem implements Parcelable {
    public String type;
    public String text;
    public int numLines;
    public JSONObject data;

    /**
     * Rejects a null type or text and a negative numLines; a null data object becomes an empty
     * one.
     */
    public TemplateItem(String text, int numLines, String type, JSONObject data) {
        if(type == null)throw new IllegalArgumentException("null type");
        if(text == null) throw new IllegalArgumentException("null text");
        this.text = text;
        this.type = type;
        if(numLines < 0) throw new IllegalArgumentException("numLines < 0");
        this.numLines = numLines;
        if(data == null)this.data = new JSONObject();
        else this.data = data;
    }

    /**
     * Reads text, numLines, type and then the data JSON string. If that string does not parse,
     * data keeps the empty object assigned above and the error is logged.
     */
    public TemplateItem(Parcel source){
        this.numLines = 1;
        this.data = new JSONObject();
        this.text = source.readString();
        this.numLines = source.readInt();
        this.type = source.readString();
        try {
            this.data = new JSONObject(source.readString());
        } catch (JSONException e) {
            Logger.errorFormat(e,"Json string %s",new Object[]{null});
        }
    }

    public final JSONObject getData() {
        if(data == null)data = new JSONObject();
        return data;
    }

    public final BlockView createView(Context context, ViewGroup parent, boolean isDisplayView) {
        // Only type "W" yields a view; any other type throws.
        switch (type) {
            case "W": {
                final TemplateBlockView templateBlockView = new TemplateBlockView(context, this,
                        parent, isDisplayView);
                templateBlockView.setTag("line_item");
                return templateBlockView;
            }
            default:
                throw new IllegalArgumentException("no TemplateItem of type "+type);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;
        try {
            TemplateItem that = (TemplateItem) o;
            // Data objects are converted to maps before comparing. A JSONException or
            // NullPointerException raised along the way is logged, and the items then count as
            // unequal.
            return this.numLines == that.numLines &&
                    Objects.equals(this.type, that.type) &&
                    Objects.equals(this.text, that.text) &&
                    AppUtils.jsonToMap(this.getData()).equals(AppUtils.jsonToMap(that.getData()));
                    // JSONObject.equals() does not compare children accurately,
                    // since JSONObject does not override the inherited equals() method
        }
        catch (JSONException | NullPointerException e) {
            Logger.error(e);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Leaves data out of the hash. This stays consistent with equals, because equal items
        // already share these three fields.
        return Objects.hash(type, text, numLines);
    }

    @Override
    public String toString() {
        return "TemplateItem{" +
                "type='" + type + '\'' +
                ", text='" + text + '\'' +
                ", numLines=" + numLines +
                ", data=" + data +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(numLines);
        dest.writeString(type);
        // Stores an empty object in place of null, so the reader always receives a string it can
        // parse.
        if(this.data == null)this.data = new JSONObject();
        dest.writeString(data.toString());
    }

    /**
     * Rebuilds items through the Parcel constructor.
     */
    public static final Parcelable.Creator<TemplateItem> CREATOR = new Parcelable.Creator<TemplateItem>() {

        @Override
        public TemplateItem createFromParcel(Parcel source) {
            return new TemplateItem(source);
        }

        @Override
        public TemplateItem[] newArray(int size) {
            return new TemplateItem[size];
        }
    };
}
