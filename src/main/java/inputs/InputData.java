package inputs;

import content.EntryContent;

import org.json.JSONObject;

/**
 * What the user put into one item of a template. It is stored as a JSON object whose "type" is
 * the item's type; values of a type this version does not know keep their JSON unchanged.
 */
public class InputData {

    private final JSONObject json;

    public InputData(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    /** The value for a stored JSON object: a written text for type "W". */
    public static InputData fromJson(JSONObject json) {
        if (EntryContent.TYPE.equals(json.optString("type"))) {
            return new EntryContent(json.optString("html"));
        }
        return new InputData(json);
    }
}
