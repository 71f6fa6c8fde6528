package converters;

import inputs.InputData;

import org.json.JSONArray;
import org.json.JSONException;
import org.threeten.bp.Instant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import time.DateTime;
import time.TimeUtils;

/**
 * The text forms that dates, timestamps and inputs take in the database, in parcels, in intents
 * and in the sync file. A day is yyyy-MM-dd in the device's time zone, so text order is day order
 * in SQL; a timestamp is ISO-8601 with its offset; the inputs of an entry are a JSON array holding
 * one array of input objects per template; the tags of an entry are a JSON array of strings. Null
 * stays null both ways.
 */
public final class DateUtils2 {

    private DateUtils2() {
    }

    public static String formatDate(Date date) {
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** The day's local midnight, or null for null or text that is no valid yyyy-MM-dd day. */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String format(Date date) {
        return formatDate(date);
    }

    public static String fromDate(Date date) {
        return formatDate(date);
    }

    public static Date toDate(String text) {
        return parseDate(text);
    }

    public static Date toDate(Instant instant) {
        return instant == null ? null : new Date(instant.toEpochMilli());
    }

    public static TimeUtils parseDateTime(String text) {
        return text == null ? null : TimeUtils.parseDate(text);
    }

    public static TimeUtils toTime(String text) {
        return parseDateTime(text);
    }

    public static TimeUtils toDateTime(String text) {
        return parseDateTime(text);
    }

    public static String fromTime(DateTime time) {
        return time == null ? null : time.toString();
    }

    public static String fromDateTime(DateTime time) {
        return fromTime(time);
    }

    public static List<List<InputData>> toUserInputs(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONArray templates = new JSONArray(json);
            List<List<InputData>> inputs = new ArrayList<>();
            for (int i = 0; i < templates.length(); i++) {
                JSONArray items = templates.getJSONArray(i);
                List<InputData> values = new ArrayList<>();
                for (int j = 0; j < items.length(); j++) {
                    values.add(InputData.fromJson(items.getJSONObject(j)));
                }
                inputs.add(values);
            }
            return inputs;
        } catch (JSONException e) {
            throw new IllegalArgumentException("userInputs is no JSON array of arrays: " + json, e);
        }
    }

    public static String fromUserInputs(List<? extends List<? extends InputData>> inputs) {
        if (inputs == null) {
            return null;
        }
        JSONArray templates = new JSONArray();
        for (List<? extends InputData> values : inputs) {
            JSONArray items = new JSONArray();
            for (InputData value : values) {
                items.put(value.getJson());
            }
            templates.put(items);
        }
        return templates.toString();
    }

    public static ArrayList<String> toTags(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<String> tags = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                tags.add(array.getString(i));
            }
            return tags;
        } catch (JSONException e) {
            throw new IllegalArgumentException("tags are no JSON array: " + json, e);
        }
    }

    public static String fromTags(List<String> tags) {
        return tags == null ? null : new JSONArray(tags).toString();
    }
}
