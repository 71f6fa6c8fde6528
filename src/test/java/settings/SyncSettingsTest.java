package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import androidx.preference.PreferenceManager;

import locale.LocaleHelper;
import locale.SharedPrefsLocaleProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

import store.StoreException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncSettingsTest {

    @Test
    public void whatSyncStoresIsWhatTheScreensReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try {
            new SyncSettings(context).get("storage_exceeded");
            fail("nothing was stored yet");
        } catch (StoreException expected) {
        }
        new SyncSettings(context).setStorageExceeded(true);
        new SyncSettings(context).putString("last_sync", "5 Mar 2024 21:07");
        assertEquals("true", new SyncSettings(context).get("storage_exceeded"));
        assertEquals("5 Mar 2024 21:07", new SyncSettings(context).get("last_sync"));
        assertEquals(false, new SyncSettings(context).isEnabled());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enable_sync", true).commit();
        assertEquals(true, new SyncSettings(context).isEnabled());
    }

    @Test
    public void chosenLanguageIsSavedAndApplied() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LocaleHelper.setLocale(context, "de");
        assertEquals("de", context.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(new Locale("de"), new SharedPrefsLocaleProvider(context, Locale.US).getLocale());
    }
}
