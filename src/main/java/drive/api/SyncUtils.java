package drive.api;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

/**
 * Helpers of the Drive sync: the progress broadcast and the JSON form of a table.
 */
public final class SyncUtils {

    private SyncUtils() {
    }

    /**
     * Sends the progress message as a status event. BaseActivity shows it in the sync dialog when
     * the sync was started on this screen.
     */
    public static void postProgress(Context context, String message, boolean triggeredLocally) {
        Intent intent = new Intent("mirario.diary.journal.ACTION_SYNC_NOTIFICATION");
        intent.putExtra("sync_trigger_local", triggeredLocally);
        intent.putExtra("sync_event", "sync_event_status");
        intent.putExtra("sync_status_message", message);
        context.sendBroadcast(intent);
    }

    /**
     * Every row of the table as a JSON object keyed by column name. Null columns are left out, so
     * the merge reads them as absent.
     */
    public static JSONArray tableToJson(SQLiteDatabase database, String table) {
        JSONArray rows = new JSONArray();
        Cursor cursor = database.query("`" + table + "`", null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(cursor.getColumnName(i), cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(cursor.getColumnName(i), cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row.put(cursor.getColumnName(i), cursor.getString(i));
                            break;
                        default:
                            break;
                    }
                }
                rows.put(row);
            }
        } catch (JSONException e) {
            Logger.error(e, "table %s to json", table);
        } finally {
            cursor.close();
        }
        return rows;
    }
}
