package content;

import inputs.InputData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The text written into a "W" (write) item, as the editor's HTML.
 */
public final class EntryContent extends InputData {

    public static final String TYPE = "W";

    public String html;

    public EntryContent(String html) {
        super(null);
        this.html = html;
    }

    @Override
    public JSONObject getJson() {
        try {
            return new JSONObject().put("type", TYPE).put("html", html);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
