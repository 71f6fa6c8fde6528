package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import logging.Logger;

import prefs.PreferenceLog;
import prefs.PreferenceStore;

import records.PreferenceRecord;

import store.StoreException;

/**
 * What Drive sync leaves for the screens: the time of the last sync ("last_sync") and whether
 * the Drive storage was full ("storage_exceeded"), kept in their own preferences file. The store
 * counts as enabled while sync is switched on in the settings.
 */
public final class SyncSettings implements PreferenceStore<PreferenceRecord> {

    public final Context context;
    public final SharedPreferences preferences;

    public SyncSettings(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = context.getSharedPreferences("sync_settings", Context.MODE_PRIVATE);
    }

    @Override
    public boolean isEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_sync", false);
    }

    @Override
    public void putString(String key, String value) {
        if (PreferenceLog.level <= Log.VERBOSE) {
            Logger.debug("put %s=%s into %s", key, value, this);
        }
        preferences.edit().putString(key, value).commit();
    }

    public void setStorageExceeded(boolean exceeded) {
        putString("storage_exceeded", String.valueOf(exceeded));
    }

    @Override
    public PreferenceRecord getRecord(String key) {
        String value = preferences.getString(key, null);
        return value == null ? null : new PreferenceRecord(key, value);
    }

    @Override
    public String get(String key) throws StoreException {
        PreferenceRecord record = getRecord(key);
        if (record == null) {
            throw new StoreException("nothing stored under " + key);
        }
        return record.value;
    }
}
