/*
 * Holds a template's items and converts them to and from a compact JSON array string. Two lists
 * are equal when their item lists are equal element by element, and the hash is built the same
 * way.
 */
package app.tags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a template. A template's items column holds them as a JSON array with one object
 * per item: its type "t", its number of lines "n", its text "x" and, when it has any, its data "d".
 */
public final class TemplateItemList {
    public List<TemplateItem> items;

    public TemplateItemList(List<TemplateItem> items) {
        this.items = items;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TemplateItemList that = (TemplateItemList) o;
        return items.equals(that.items);
    }

    @Override
    public final int hashCode() {
        int hashcode=1;
        // Uses the List.hashCode formula, with null entries counting as 0. For example, item
        // hashes 5 and 7 give (1*31+5)*31+7 = 1123.
        for(TemplateItem item:items)hashcode=hashcode*31 + (item==null?0:item.hashCode());
        return hashcode;
    }

    /**
     * A null string gives null. A string that is not a JSON array, or an entry missing "x", "n" or
     * "t", raises IllegalArgumentException wrapping the JSONException.
     */
    public static TemplateItemList fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            List<TemplateItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // optJSONObject yields null when "d" is absent or is not an object, and the
                // constructor then turns that into empty data.
                items.add(new TemplateItem(item.getString("x"), item.getInt("n"), item.getString("t"), item.optJSONObject("d")));
            }
            return new TemplateItemList(items);
        } catch (JSONException e) {
            throw new IllegalArgumentException("template items are no JSON array of items: " + json, e);
        }
    }

    public final String toJson() {
        JSONArray array = new JSONArray();
        try {
            for (TemplateItem item : items) {
                JSONObject json = new JSONObject().put("t", item.type).put("n", item.numLines).put("x", item.text);
                // "d" is written only for non-empty data. fromJson then reads it back as empty
                // data, so the round trip keeps equality.
                if (item.getData().length() > 0) {
                    json.put("d", item.getData());
                }
                array.put(json);
            }
        } catch (JSONException e) {
            // A JSON error here is rethrown unchecked as IllegalStateException.
            throw new IllegalStateException(e);
        }
        return array.toString();
    }
}
