/*
 * Checks the look settings by changing them on their own screens and then opening a new
 * JournalScreenActivity to see the result. Setup marks onboarding as done and the user as unpaid.
 * Teardown closes any diary database opened during the test. idle runs the main looper, and await
 * polls a condition for about twenty seconds. firstOf finds the first view of a type in a view
 * tree, and writeToday saves an entry dated today so that the journal has a card to style.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.crypto.AppUtils;
import app.crypto.FontManager;
import app.export.ImageDownloadTask;
import app.settings.export.SettingsFragment;
import app.journal.JournalEntry;
import app.journal.Template;
import blocks.TemplateBlockView;
import content.EntryContent;
import inputs.InputData;
import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.R;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import mirario.diary.journal.activity.settings.SettingsActivity;
import mirario.diary.journal.activity.settings.submenus.ChangeBackgroundSettingsActivity;
import mirario.diary.journal.activity.settings.submenus.FontSettingsActivity;
import mirario.diary.journal.common.BillingActivity;
import mirario.diary.journal.db.AppDatabase;
import mirario.diary.journal.premium.PremiumActivity;
import widget.CardItemView;

/** The look of the app: backgrounds, theme and header colours, transparency, dark mode, and the general settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LookTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void pastOnboarding() {
        // The user is unpaid, so paid backgrounds and own photos lead to the premium screen.
        BillingActivity.hasPurchase = false;
        // commit writes synchronously, so screens built straight afterwards read these values.
        prefs.edit().putBoolean("first_run", false).putBoolean("onboard", false).commit();
    }

    /** The database stays open across test classes otherwise, with this test's entries in it. */
    @After
    public void closeDatabase() {
        if (AppDatabase.instance != null) {
            AppDatabase.instance.close();
            AppDatabase.instance = null;
        }
    }

    @Test
    public void aBundledBackgroundIsWrittenForBothOrientationsAndTheJournalShowsIt() throws Exception {
        ChangeBackgroundSettingsActivity look = Robolectric.buildActivity(ChangeBackgroundSettingsActivity.class).setup().get();
        // A tap within a second of the last accepted one (or of boot) is taken as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tile 1 is picked; the two background files are written off the main thread, so the test
        // polls for them.
        tile(look, 1).performClick();
        File dir = app.getDir("background", Context.MODE_PRIVATE);
        await(() -> new File(dir, "background.jpg").exists() && new File(dir, "bg-horiz.jpg").exists());
        // The journal built afterwards has a bitmap as its window background.
        assertTrue(journal().getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void aBackgroundDownloadThatFailsReportsOnce() throws Exception {
        ChangeBackgroundSettingsActivity look = Robolectric.buildActivity(ChangeBackgroundSettingsActivity.class).setup().get();
        AtomicInteger results = new AtomicInteger();
        // The download runs on a plain thread against a local address; the counter records each
        // call of the result callback.
        Thread download = new Thread(new ImageDownloadTask(look, "http://127.0.0.1:9/bg.jpg", result -> results.incrementAndGet(), "background.jpg"));
        download.start();
        await(() -> !download.isAlive());
        // The failing download calls back exactly once.
        assertEquals(1, results.get());
    }

    @Test
    public void aPaidBackgroundOrAnOwnPhotoWhileUnpaidOpensThePremiumScreen() {
        ChangeBackgroundSettingsActivity look = Robolectric.buildActivity(ChangeBackgroundSettingsActivity.class).setup().get();
        idle();
        // Tile 3 is a paid background; while unpaid, it opens PremiumActivity.
        tile(look, 3).performClick();
        assertEquals(PremiumActivity.class.getName(), shadowOf(look).getNextStartedActivity().getComponent().getClassName());
        look.findViewById(R.id.choose_file_link).performClick();
        assertEquals(PremiumActivity.class.getName(), shadowOf(look).getNextStartedActivity().getComponent().getClassName());
        // Neither tap has written anything to the background directory.
        assertTrue(app.getDir("background", Context.MODE_PRIVATE).list().length == 0);
    }

    @Test
    public void themeHeaderTransparencyAndDarkModeChangeTheJournalScreen() throws Exception {
        // The colours are captured before any change, so each one can be compared with the journal
        // opened afterwards.
        JournalScreenActivity before = journal();
        int primary = AppUtils.resolveThemeColor(R.attr.colorPrimary, before);
        int header = AppUtils.getHeaderTextColor(before);
        int background = AppUtils.resolveThemeColor(R.attr.colorBackground, before);
        ChangeBackgroundSettingsActivity look = Robolectric.buildActivity(ChangeBackgroundSettingsActivity.class).setup().get();
        idle();
        ((LinearLayout) look.findViewById(R.id.color_scroll)).getChildAt(5).performClick();
        idle();
        look = Robolectric.buildActivity(ChangeBackgroundSettingsActivity.class).setup().get();
        RadioGroup headers = look.findViewById(R.id.toolbar_style_rg);
        // Checks whichever header colour is not checked now, so the header colour changes whatever
        // it started as.
        headers.check(headers.getCheckedRadioButtonId() == R.id.radio_white ? R.id.radio_black : R.id.radio_white);
        SeekBar seekBar = look.findViewById(R.id.seekbar_transparency);
        // Transparency is set to 40 on the seek bar.
        seekBar.setProgress(40);
        ((SwitchCompat) look.findViewById(R.id.dark_mode_switch)).setChecked(true);
        idle();
        JournalScreenActivity after = journal();
        assertNotEquals(primary, AppUtils.resolveThemeColor(R.attr.colorPrimary, after));
        assertNotEquals(header, AppUtils.getHeaderTextColor(after));
        assertNotEquals(background, AppUtils.resolveThemeColor(R.attr.colorBackground, after));
        // The journal's cards are added asynchronously, so the test waits for the first
        // CardItemView.
        await(() -> firstOf(CardItemView.class, after.getWindow().getDecorView()) != null);
        // The expected card alpha is the progress scaled by 2.55 and cast to int, so 40 gives 102.
        assertEquals((int) (2.55 * 40), Color.alpha(firstOf(CardItemView.class, after.getWindow().getDecorView()).getCardBackgroundColor().getDefaultColor()));
    }

    @Test
    public void aChosenFontAndSizeApplyToTheCards() throws Exception {
        writeToday();
        FontSettingsActivity fonts = Robolectric.buildActivity(FontSettingsActivity.class).setup().get();
        // Tapping the preference opens a dialog fragment tagged "a".
        fonts.fontFragment.findPreference("input_font").performClick();
        idle();
        DialogFragment fontDialog = (DialogFragment) fonts.getSupportFragmentManager().findFragmentByTag("a");
        RadioGroup names = fontDialog.getDialog().findViewById(R.id.radioGroup);
        for (int i = 0; i < names.getChildCount(); i++) {
            // Radio buttons carry their font name in the font_tag tag, so the matching one is
            // found by that tag and checked.
            if ("Bilbo Swash Caps".equals(names.getChildAt(i).getTag(R.id.font_tag))) {
                names.check(names.getChildAt(i).getId());
            }
        }
        ((AlertDialog) fontDialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        fonts.fontFragment.findPreference("font_size").performClick();
        idle();
        // The size dialog is found under the tag "b".
        DialogFragment sizeDialog = (DialogFragment) fonts.getSupportFragmentManager().findFragmentByTag("b");
        ((RadioGroup) sizeDialog.getDialog().findViewById(R.id.radioGroup)).check(R.id.font_size_large);
        ((AlertDialog) sizeDialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        JournalScreenActivity journal = journal();
        // The large size gives a font scale of 1.2 on the journal's configuration.
        assertEquals(1.2f, journal.getResources().getConfiguration().fontScale, 0.001f);
        await(() -> firstOf(TemplateBlockView.class, journal.getWindow().getDecorView()) != null);
        TemplateBlockView block = firstOf(TemplateBlockView.class, journal.getWindow().getDecorView());
        // The card's editor uses the very Typeface object that FontManager holds for the chosen
        // font.
        assertEquals(FontManager.getInstance(app).fontMap.get("Bilbo Swash Caps"), block.editor.getTypeface());
    }

    @Test
    public void keepScreenOnSetsTheWindowFlag() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((SettingsFragment) settings.getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAG")).findPreference("screen_on").performClick();
        // The preference tap is followed by idle, so its effects are done before the journal is
        // built.
        idle();
        // The window flags of a journal built afterwards include FLAG_KEEP_SCREEN_ON.
        assertTrue((journal().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    @Config(qualifiers = "de")
    public void forceEnglishSwitchesTheLocaleAfterTheRestart() {
        // The qualifier sets German resources; the JVM default locale is set to match, so the
        // switch can be seen on both.
        Locale.setDefault(Locale.GERMANY);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((SettingsFragment) settings.getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAG")).findPreference("use_english").performClick();
        idle();
        // The new process starts the application again.
        ((DiaryApplication) app).onCreate();
        // Both the JVM default and the app's resource configuration must have switched to English.
        assertEquals("en", Locale.getDefault().getLanguage());
        assertEquals("en", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** The first view of the type that the view tree holds, depth first. */
    private static <T extends View> T firstOf(Class<T> type, View view) {
        // Depth first: the view itself is checked before its children, in child order.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The loop condition tests for ViewGroup on each pass, so a leaf view ends the loop at
        // once and returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T card = firstOf(type, ((ViewGroup) view).getChildAt(i));
            if (card != null) {
                return card;
            }
        }
        return null;
    }

    /** An entry written today in the first book, so that the journal shows its card. */
    private void writeToday() throws Exception {
        // Opens, or reuses, the diary database and takes the first template as the entry's card.
        AppDatabase db = AppDatabase.getInstance(app);
        LiveData<List<Template>> templates = db.journalDao().getAllTemplates();
        // The no-op observer makes the LiveData run its query, so getValue fills in.
        templates.observeForever(list -> { });
        await(() -> templates.getValue() != null && !templates.getValue().isEmpty());
        JournalEntry entry = new JournalEntry();
        entry.setDate(LocalDate.now().toString());
        entry.bookId = 0L;
        entry.templates.add(templates.getValue().get(0));
        entry.userInputs.add(new ArrayList<InputData>(Arrays.asList(new EntryContent("<p>A quiet day</p>"))));
        // saveEntry runs on its own thread, since Room rejects the main thread, and get waits for
        // it.
        Executors.newSingleThreadExecutor().submit(() -> db.templateDao().saveEntry(entry, false, null, null, null)).get();
    }

    private static View tile(ChangeBackgroundSettingsActivity look, int index) {
        // Each grid cell is a container; its first child is the view that takes the tap.
        return ((ViewGroup) ((GridLayout) look.findViewById(R.id.img_grid)).getChildAt(index)).getChildAt(0);
    }

    private static JournalScreenActivity journal() {
        // setup takes the screen to resumed, and the idle runs the work it posted.
        JournalScreenActivity screen = Robolectric.buildActivity(JournalScreenActivity.class).setup().get();
        idle();
        return screen;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 2000 rounds of 10 ms each, about twenty seconds plus the looper time, each running
        // main-looper tasks first.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // A condition still false after the last round fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
