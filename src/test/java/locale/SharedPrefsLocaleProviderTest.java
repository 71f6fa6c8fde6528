/*
 * Checks that SharedPrefsLocaleProvider returns its constructor's default when nothing is saved. A
 * locale with a variant is saved through one instance and read back intact through another
 * instance that has a different default, so the saved value outlives the instance.
 */
package locale;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPrefsLocaleProviderTest {

    @Test
    public void savedLocaleIsReadBackAndDefaultWhenNoneIsSaved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(Locale.GERMANY, new SharedPrefsLocaleProvider(context, Locale.GERMANY).getLocale());

        new SharedPrefsLocaleProvider(context, Locale.GERMANY).saveLocale(new Locale("pt", "BR", "x"));
        // The US default is ignored once a locale has been saved.
        assertEquals(new Locale("pt", "BR", "x"), new SharedPrefsLocaleProvider(context, Locale.US).getLocale());
    }
}
