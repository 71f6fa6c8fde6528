package ui.entryeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.crypto.AppUtils;
import app.journal.Book;
import app.journal.JournalEntry;
import app.journal.Template;
import app.journal.TemplateInfo;
import app.tags.TemplateItemList;
import app.journal.fragment.DayPages;
import blocks.HtmlEditText;
import content.EntryContent;
import mirario.diary.journal.R;
import mirario.diary.journal.activity.editor.EditEntryActivity;
import mirario.diary.journal.activity.editor.RichEditor;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import mirario.diary.journal.common.BillingActivity;
import mirario.diary.journal.db.AppDatabase;
import mirario.diary.journal.premium.PremiumActivity;
import time.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Writing a day's entry from the journal screen's write button in the rich-text editor, its text
 * colours and the premium gates on both. Robolectric's WebView runs no JavaScript, so the editor's
 * page is played by calling its load callback and its bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class EditEntryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pastOnboarding() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_run", false).putBoolean("onboard", false).commit();
        JournalScreenActivity.selectedBookId = null;
        BillingActivity.hasPurchase = false;
    }

    @After
    public void newInstall() {
        AppDatabase.instance = null;
    }

    @Test
    public void twoParagraphsAreSavedShownOnTheDayAndReopenedAndAnEmptyEntryIsNot() {
        JournalScreenActivity screen = start(new Intent(app, JournalScreenActivity.class));
        String day = write(screen, "").getStringExtra("ee_d");
        assertNull(bg(() -> AppDatabase.getInstance(app).templateDao().getEntry(day, 0L)));

        ActivityController<EditEntryActivity> editor = open(screen);
        RichEditor page = loaded(editor.get());
        editor.get().findViewById(R.id.et_bold).performClick();
        assertEquals("RE.setBold();", shadowOf(page).getLastEvaluatedJavascript());
        String html = "<div><b>First</b></div><div>Second</div>";
        page.onTextChange(html);
        Intent back = close(editor);
        screen.onActivityResult(9814, Activity.RESULT_OK, back);
        settle();

        JournalEntry saved = bg(() -> AppDatabase.getInstance(app).templateDao().getEntry(day, 0L));
        assertEquals(html, ((EntryContent) saved.userInputs.get(0).get(0)).html);
        assertEquals("First\n\nSecond", find(screen.pagerAdapter.primaryItem.getView(), HtmlEditText.class).getText().toString());
        RichEditor reopened = loaded(open(screen).get());
        assertEquals("RE.setHtml(\"<div><b>First<\\/b><\\/div><div>Second<\\/div>\");", shadowOf(reopened).getLastEvaluatedJavascript());
    }

    @Test
    public void theFirstTwoColoursAreFreeTheOthersOpenThePremiumScreenUntilBought() {
        EditEntryActivity editor = open(start(new Intent(app, JournalScreenActivity.class))).get();
        RichEditor page = loaded(editor);
        String free = "RE.setTextColor('" + RichEditor.toCss(AppUtils.parseColorName("!2")) + "');";
        pickColour(editor, 1);
        assertEquals(free, shadowOf(page).getLastEvaluatedJavascript());
        assertFalse(editor.editFragment.colorDialog.isShowing());

        pickColour(editor, 5);
        assertEquals(PremiumActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertEquals(free, shadowOf(page).getLastEvaluatedJavascript());

        BillingActivity.applyPurchaseState(editor, true, "mirario_lifetime", "GPA.1");
        pickColour(editor, 5);
        assertEquals("RE.setTextColor('" + RichEditor.toCss(AppUtils.parseColorName("!g0")) + "');", shadowOf(page).getLastEvaluatedJavascript());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void anOpenKeyboardLeavesTheFormattingToolbarAboveIt() {
        EditEntryActivity editor = open(start(new Intent(app, JournalScreenActivity.class))).get();
        View page = editor.editFragment.getView();
        int bottom = page.getPaddingBottom();
        // The keyboard takes the lower part of the window.
        page.getLayoutParams().height = 220;
        page.requestLayout();
        settle();
        int toolbar = editor.findViewById(R.id.edit_toolbar).getHeight();
        assertTrue(toolbar > 0);
        assertEquals(bottom + toolbar, page.getPaddingBottom());
    }

    @Test
    public void writingInABookOtherThanTheFirstAsksForPremiumWhileUnpaid() {
        Book travel = new Book(null, "Travel", "#FF00FF00", TimeUtils.now(), 1);
        bg(() -> AppDatabase.getInstance(app).journalDao().saveBook(travel));
        JournalScreenActivity screen = start(new Intent(app, JournalScreenActivity.class).putExtra("e_bid", travel.id));
        tapWrite(screen);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.books_premium), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(PremiumActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTwoCardDayStoredWithoutADeletedFlagOpensFromItsTextAndSavesTheFirstCardKeepingTheSecond() {
        DayPages pages = new DayPages();
        Template gratitude = new Template(7L, "Gratitude",
                TemplateItemList.fromJson("[{\"t\":\"W\",\"n\":1,\"x\":\"Thankful for\"}]"), TimeUtils.now());
        Template freeWrite = pages.freeWrite();
        bg(() -> pages.entries().saveTemplates(Arrays.asList(gratitude), new TemplateInfo("Gratitude")));
        String day = DayPages.today();
        pages.write(day, Arrays.asList(freeWrite, gratitude), "<p>Sun</p>", "<p>Friends</p>");
        assertNull(bg(() -> pages.entries().getEntry(day, 0L)).deleted);
        JournalScreenActivity screen = start(new Intent(app, JournalScreenActivity.class));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        find(screen.pagerAdapter.primaryItem.getView(), HtmlEditText.class).requestFocus();
        settle();
        ActivityController<EditEntryActivity> editor = Robolectric.buildActivity(EditEntryActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        RichEditor page = loaded(editor.get());
        assertEquals("RE.setHtml(\"<p>Sun<\\/p>\");", shadowOf(page).getLastEvaluatedJavascript());
        page.onTextChange("<p>Sun and rain</p>");
        close(editor);

        JournalEntry saved = bg(() -> pages.entries().getEntry(day, 0L));
        assertEquals("<p>Sun and rain</p>", ((EntryContent) saved.userInputs.get(0).get(0)).html);
        assertEquals("<p>Friends</p>", ((EntryContent) saved.userInputs.get(1).get(0)).html);
    }

    /** Writes html as the day's entry through the write button and the editor; answers the editor's result. */
    public static Intent write(JournalScreenActivity screen, String html) {
        ActivityController<EditEntryActivity> editor = open(screen);
        loaded(editor.get()).onTextChange(html);
        return close(editor);
    }

    public static JournalScreenActivity start(Intent intent) {
        JournalScreenActivity screen = Robolectric.buildActivity(JournalScreenActivity.class, intent).setup().get();
        settle();
        // The day page waits for the database, which takes longer on a slow machine.
        for (int i = 0; i < 20 && dayPage(screen) == null; i++) {
            settle();
        }
        return screen;
    }

    /** The day page on show, or null before the journal has made it. */
    private static View dayPage(JournalScreenActivity screen) {
        return screen.pagerAdapter == null || screen.pagerAdapter.primaryItem == null ? null : screen.pagerAdapter.primaryItem.getView();
    }

    private static ActivityController<EditEntryActivity> open(JournalScreenActivity screen) {
        tapWrite(screen);
        return Robolectric.buildActivity(EditEntryActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
    }

    /** The button ignores a tap within a second of the last one. */
    private static void tapWrite(JournalScreenActivity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        screen.pagerAdapter.primaryItem.getView().findViewById(R.id.write_button).performClick();
        settle();
    }

    private static RichEditor loaded(EditEntryActivity editor) {
        settle();
        RichEditor page = editor.editFragment.editor;
        page.getWebViewClient().onPageFinished(page, RichEditor.PAGE);
        return page;
    }

    /** Back, then the editor pauses (and saves) and closes. */
    private static Intent close(ActivityController<EditEntryActivity> editor) {
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        settle();
        return shadowOf(editor.get()).getResultIntent();
    }

    private static void pickColour(EditEntryActivity editor, int swatch) {
        editor.findViewById(R.id.et_color).performClick();
        editor.editFragment.colorPicker.getChildAt(swatch).performClick();
        settle();
    }

    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Room refuses the main thread, where Robolectric runs the test. */
    public static <T> T bg(Callable<T> call) {
        try {
            return Executors.newSingleThreadExecutor().submit(call).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void bg(Runnable run) {
        bg(() -> {
            run.run();
            return null;
        });
    }

    /** Runs the main looper while the database's threads answer. */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
