package app.journal.fragment;

import static app.journal.fragment.DayPages.bg;
import static app.journal.fragment.DayPages.settle;
import static app.journal.fragment.DayPages.text;
import static app.journal.fragment.DayPages.today;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.journal.EntryMarker;
import app.journal.JournalEntry;
import app.journal.Template;
import app.journal.TemplateInfo;
import app.tags.TemplateItemList;
import mirario.diary.journal.R;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import mirario.diary.journal.common.BillingActivity;
import mirario.diary.journal.premium.PremiumActivity;
import time.TimeUtils;

/** The card menu of a day page and the mood marker of its header. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    private final DayPages pages = new DayPages();

    @Test
    public void aChosenMarkerIsStoredAndShownInTheHeader() {
        pages.write(today(), "<p>Sun</p>");
        JournalScreenActivity screen = pages.start();
        View addMarker = pages.page().getView().findViewById(R.id.menu_marker);
        assertEquals(View.VISIBLE, addMarker.getVisibility());
        addMarker.performClick();
        settle();
        AlertDialog chooser = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("choose_marker_frag")).getDialog();
        chooser.getListView().performItemClick(null, 1, 1);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Arrays.asList("\u2764\ufe0f"), bg(() -> pages.entries().getEntry(today(), 0L)).tags);
        assertEquals("\u2764\ufe0f", ((TextView) pages.page().getView().findViewById(R.id.journal_markers)).getText().toString());
    }

    @Test
    public void sharingOpensThePremiumScreenUnlessPaidThenSendsAJpegOfThePage() throws Exception {
        pages.write(today(), "<p>Sun</p>");
        JournalScreenActivity screen = pages.start();
        pages.cardMenu(0, R.id.menu_share);
        assertEquals(PremiumActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        BillingActivity.applyPurchaseState(screen, true, "mirario_lifetime", "GPA.1");
        pages.cardMenu(0, R.id.menu_share);
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File jpeg = new File(new File(pages.app.getFilesDir(), "temp_files"), "dailydiary_" + today() + ".jpg");
        assertEquals(jpeg.getName(), image.getLastPathSegment());
        byte[] start = Arrays.copyOf(Files.readAllBytes(jpeg.toPath()), 2);
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, start);
    }

    @Test
    public void anEntryMovesToAnotherDateAsksBeforeOverwritingAndACopyStaysInBoth() {
        pages.write("2024-03-05", "<p>Old</p>");
        pages.write(today(), "<p>Sun</p>");
        pages.start();
        move("2024-03-05", false);
        AlertDialog overwrite = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(overwrite.isShowing());
        assertEquals("<p>Old</p>", pages.stored("2024-03-05", 0L));
        overwrite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("<p>Sun</p>", pages.stored("2024-03-05", 0L));
        assertEquals("deleted <p>Sun</p>", pages.stored(today(), 0L));
        assertEquals("2024-03-05", pages.page().name);

        move("2024-03-08", true);
        assertEquals("<p>Sun</p>", pages.stored("2024-03-05", 0L));
        assertEquals("<p>Sun</p>", pages.stored("2024-03-08", 0L));
        assertEquals("2024-03-08", pages.page().name);
    }

    @Test
    public void deletingOneOfTwoCardsKeepsTheOtherAndDeletingTheLastClearsTheDay() throws Exception {
        Template gratitude = new Template(7L, "Gratitude",
                TemplateItemList.fromJson("[{\"t\":\"W\",\"n\":1,\"x\":\"Thankful for\"}]"), TimeUtils.now());
        Template freeWrite = pages.freeWrite();
        bg(() -> {
            pages.entries().saveTemplates(Arrays.asList(gratitude), new TemplateInfo("Gratitude"));
            return null;
        });
        JournalEntry entry = pages.write(today(), Arrays.asList(freeWrite, gratitude), "<p>Sun</p>", "<p>Friends</p>");
        File photo = new File(pages.app.getDir("images", 0), "img_1.jpg");
        Files.write(photo.toPath(), new byte[]{1});
        EntryMarker marker = new EntryMarker();
        marker.markerId = entry.id;
        marker.label = photo.getName();
        marker.order = 0;
        bg(() -> {
            pages.entries().updateMarkers(entry.id, marker);
            return null;
        });
        pages.start();
        assertEquals(2, pages.page().cardInputs.size());

        deleteCard(0);
        assertEquals(1, pages.page().cardInputs.size());
        assertEquals("Friends", text(pages.page(), 0));
        assertEquals(1, bg(() -> pages.entries().getEntry(today(), 0L)).userInputs.size());
        assertTrue(photo.exists());

        deleteCard(0);
        assertNull(pages.page().journalEntry);
        assertEquals(View.VISIBLE, pages.page().writeButton.getVisibility());
        assertTrue(pages.stored(today(), 0L).startsWith("deleted"));
        assertFalse(photo.exists());
    }

    private void move(String date, boolean copy) {
        pages.cardMenu(0, R.id.menu_move_journal_to_book);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.change_date_tv)).setText(date);
        ((CheckBox) dialog.findViewById(R.id.change_date_copy_cb)).setChecked(copy);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private void deleteCard(int card) {
        pages.cardMenu(card, R.id.menu_templates_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }
}
