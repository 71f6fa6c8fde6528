/*
 * Drives the journal screen's picture flow end to end under Robolectric. Before each test, one
 * entry is written for the day. pick() feeds chosen picture URIs back as the chooser's result and
 * polls the database until the rows appear. open() and tapEach() lay out the day's grid and start
 * the full-screen viewer from a thumbnail. crop() runs the crop screen and returns its result to
 * the viewer. Checks read the stored rows and the image files in the app's "images" directory, and
 * width() measures those files.
 */
package mirario.diary.journal.activity.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.entryeditor.EditEntryTest.bg;
import static ui.entryeditor.EditEntryTest.find;
import static ui.entryeditor.EditEntryTest.settle;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.journal.EntryMarker;
import mirario.diary.journal.R;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import mirario.diary.journal.db.AppDatabase;
import widget.TouchImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import ui.entryeditor.EditEntryTest;

/**
 * Pictures of a day's entry: picked from the card menu into the day's grid, shown full screen,
 * cropped with undo and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's "images" directory, where each row's label names a stored picture file.
     */
    private final File images = app.getDir("images", 0);
    private JournalScreenActivity screen;

    @Before
    public void aDayWithAnEntry() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_run", false).putBoolean("onboard", false).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The static selected book is cleared so that state from an earlier test does not carry
        // over.
        JournalScreenActivity.selectedBookId = null;
        screen = EditEntryTest.start(new Intent(app, JournalScreenActivity.class));
        // Feeds request 9814's result back to the journal screen, as its editor would return it,
        // so that the day has one entry to attach pictures to.
        screen.onActivityResult(9814, Activity.RESULT_OK, EditEntryTest.write(screen, "<div>At the sea</div>"));
        settle();
    }

    @After
    public void newInstall() {
        // Dropping the database singleton gives the next test a new database instead of the one
        // bound to this test's application.
        AppDatabase.instance = null;
    }

    @Test
    public void twoToFivePicturesPickedAreStoredInOrderAndEachThumbnailShowsAndOpensItsPicture() throws IOException {
        // Rows come back in picking order: the 80-wide picture is row 0 and the 60-wide one is row
        // 1.
        List<EntryMarker> rows = pick(2, picture("wide.jpg", Color.RED, 80, 60), picture("tall.jpg", Color.BLUE, 60, 80));
        assertEquals(Arrays.asList(80, 60), Arrays.asList(width(rows.get(0).label), width(rows.get(1).label)));
        assertEquals(Arrays.asList(0, 1), Arrays.asList(rows.get(0).order, rows.get(1).order));
        tapEach(rows);
        // Each further pick adds one 70 x 70 picture and waits for 3, 4 and then 5 rows. Every
        // thumbnail is tapped each time.
        for (int count = 3; count <= 5; count++) {
            tapEach(pick(count, picture("square" + count + ".jpg", Color.GREEN, 70, 70)));
        }
    }

    @Test
    public void anUnreadablePictureLeavesNoRowAndTheOthersPickedWithItOpenFromTheirThumbnails() throws IOException {
        // The middle URI points to a file that does not exist. pick returns once two rows are
        // stored.
        List<EntryMarker> rows = pick(2, picture("wide.jpg", Color.RED, 80, 60), Uri.fromFile(new File(app.getCacheDir(), "gone.jpg")),
                picture("tall.jpg", Color.BLUE, 60, 80));
        // A further settle checks that no third row shows up late.
        settle();
        assertEquals(2, rows().size());
        assertEquals(Arrays.asList(80, 60), Arrays.asList(width(rows.get(0).label), width(rows.get(1).label)));
        tapEach(rows);
    }

    /**
     * Each thumbnail of the day's grid, laid out at a card's width, shows a picture, and a touch on
     * it opens that row's picture full screen.
     */
    private void tapEach(List<EntryMarker> rows) {
        RecyclerView grid = grid();
        assertEquals(rows.size(), grid.getAdapter().getItemCount());
        // The grid is laid out at a card's width of 300 and at most 1000 high. Without this, it
        // would hold no view holders to tap.
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 300, grid.getMeasuredHeight());
        // Runs the pre-draw listeners, so work waiting for the first draw runs before settle.
        grid.getViewTreeObserver().dispatchOnPreDraw();
        settle();
        // Earlier started intents are discarded, so the next one read is the one started by this
        // tap.
        shadowOf(screen).clearNextStartedActivities();
        for (int i = 0; i < rows.size(); i++) {
            View cell = grid.findViewHolderForAdapterPosition(i).itemView;
            ImageView thumbnail = cell.findViewById(R.id.imageView);
            assertTrue(thumbnail.getWidth() > 0 && thumbnail.getDrawable() != null);
            // The touch point is the centre of the thumbnail in grid coordinates: the cell's
            // offset plus the thumbnail's offset. For example, cell left 0 with thumbnail left 10
            // and width 100 gives x = 60.
            float x = cell.getLeft() + thumbnail.getLeft() + thumbnail.getWidth() / 2f;
            float y = cell.getTop() + thumbnail.getTop() + thumbnail.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same point, 50 ms apart, go through the grid's own touch
            // handling as a tap.
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            settle();
            TouchImageViewActivity viewer = Robolectric.buildActivity(TouchImageViewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
            settle();
            assertEquals(rows.get(i).label, viewer.images.get(viewer.viewPager.getCurrentItem()).label);
        }
    }

    @Test
    public void aPictureIsShownFullScreenCroppedWithUndoAndDeleted() throws IOException {
        pick(2, picture("wide.jpg", Color.RED, 80, 60), picture("tall.jpg", Color.BLUE, 60, 80));
        // Opens the second picture, the 60 x 80 one. The viewer must show that position with a
        // drawable loaded.
        TouchImageViewActivity viewer = open(1);
        assertEquals(1, viewer.viewPager.getCurrentItem());
        assertNotNull(find(viewer.viewPager, TouchImageView.class).getDrawable());

        // The crop keeps the 30-pixel-wide top-left region and renames the row's file with a
        // "-c.jpg" ending. The directory still holds two files.
        crop(viewer);
        String cropped = rows().get(1).label;
        assertTrue(cropped, cropped.endsWith("-c.jpg"));
        assertEquals(30, width(cropped));
        assertEquals(2, images.list().length);

        // Undo from the snackbar restores the original name and its 60-pixel width, and removes
        // the cropped file.
        viewer.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        settle();
        String restored = rows().get(1).label;
        assertEquals(cropped.replace("-c.jpg", ".jpg"), restored);
        assertEquals(60, width(restored));
        assertFalse(new File(images, cropped).exists());

        // Deleting the first picture leaves one row, renumbered to order 0. Only its file stays in
        // the directory.
        viewer.viewPager.setCurrentItem(0);
        menu(viewer, viewer.toolbar.getMenu().findItem(R.id.menu_delete_image));
        settle();
        List<EntryMarker> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(restored, rows.get(0).label);
        assertEquals(Integer.valueOf(0), rows.get(0).order);
        assertEquals(Arrays.asList(restored), Arrays.asList(images.list()));
    }

    /** A crop or undo whose file cannot be written (a folder stands in its way) leaves every picture in place. */
    @Test
    public void aCropOrUndoThatCannotWriteItsFileKeepsThePictures() throws IOException {
        String label = pick(1, picture("wide.jpg", Color.RED, 80, 60)).get(0).label;
        // The crop name is the label up to its first dot plus "-c.jpg", so "abc.jpg" gives
        // "abc-c.jpg". A label without a dot makes substring throw.
        String cropped = label.substring(0, label.indexOf('.')) + "-c.jpg";
        File inTemp = new File(app.getFilesDir(), "temp_files/" + label);
        TouchImageViewActivity viewer = open(0);
        // A folder under the crop's name blocks the cropped file, so the row and its 80-pixel
        // width stay.
        assertTrue(new File(images, cropped).mkdir());
        crop(viewer);
        assertEquals(label, rows().get(0).label);
        assertEquals(80, width(label));

        // The folder is moved to the label's path under temp_files. The crop still leaves the
        // picture at 80 wide.
        assertTrue(new File(images, cropped).delete() && inTemp.mkdirs());
        crop(viewer);
        assertEquals(80, width(label));

        // With nothing in the way the crop goes through. A folder then made under the crop's name
        // blocks the undo's restore.
        assertTrue(inTemp.delete());
        crop(viewer);
        assertTrue(new File(images, cropped).mkdir());
        viewer.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        settle();
        // After the blocked undo, temp_files holds a file under the crop's name and the row still
        // shows the 30-pixel-wide crop.
        assertTrue(new File(app.getFilesDir(), "temp_files/" + cropped).isFile());
        assertEquals(30, width(rows().get(0).label));
    }

    /** Opens the picture at the position full screen from its thumbnail. */
    private TouchImageViewActivity open(int position) {
        RecyclerView grid = grid();
        // The grid must be laid out before findViewHolderForAdapterPosition can answer a holder. A
        // position with no laid-out cell would throw here.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1000, 1000);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView).performClick();
        TouchImageViewActivity viewer = Robolectric.buildActivity(TouchImageViewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        settle();
        return viewer;
    }

    /** Crops the shown picture to its top left 30 x 20 on the crop screen. */
    private static void crop(TouchImageViewActivity viewer) {
        // The first toolbar item starts the crop screen for a result, and the assertion checks
        // that request code.
        menu(viewer, viewer.toolbar.getMenu().getItem(0));
        ShadowActivity.IntentForResult crop = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ((CropImageView) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).setCropRect(new Rect(0, 0, 30, 20));
        shadowOf(cropper).clickMenuItem(1);
        // The crop screen's result code and data are handed to the viewer as the system would
        // return them.
        viewer.onActivityResult(203, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        settle();
    }

    /** Picks the pictures from the first card's menu; answers the day's rows once the day has that many. */
    private List<EntryMarker> pick(int stored, Uri... pictures) {
        // The main looper is run 1.1 s ahead first, so any task it had queued for that time runs
        // before the card's menu button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        screen.pagerAdapter.primaryItem.getView().findViewById(R.id.menu_card_template).performClick();
        PopupMenu cardMenu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(cardMenu).getOnMenuItemClickListener().onMenuItemClick(cardMenu.getMenu().findItem(R.id.menu_add_image));
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        // Every URI goes into one ClipData as a multiple selection, so at least one picture is
        // needed. An empty array makes pictures[0] throw.
        ClipData picked = ClipData.newRawUri("", pictures[0]);
        for (int i = 1; i < pictures.length; i++) {
            picked.addItem(new ClipData.Item(pictures[i]));
        }
        Intent data = new Intent();
        data.setClipData(picked);
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, data);
        List<EntryMarker> rows = new ArrayList<>();
        // Polls up to 25 settles until the day holds at least the stored count. It returns the
        // last read either way, leaving the count check to the caller.
        for (int i = 0; i < 25 && rows.size() < stored; i++) {
            settle();
            rows = rows();
        }
        return rows;
    }

    private List<EntryMarker> rows() {
        // Rows belong to the entry on the pager's current page.
        Long entryId = screen.pagerAdapter.primaryItem.journalEntry.id;
        return bg(() -> AppDatabase.getInstance(app).templateDao().getItems(entryId));
    }

    private RecyclerView grid() {
        settle();
        return find(screen.pagerAdapter.primaryItem.getView(), RecyclerView.class);
    }

    /** The viewer's toolbar item, as a tap on it runs it. */
    private static void menu(TouchImageViewActivity viewer, MenuItem item) {
        settle();
        ((MenuBuilder) viewer.toolbar.getMenu()).performItemAction(item, 0);
    }

    /**
     * Writes a solid-colour JPEG of the given size to the cache directory and answers its file
     * URI. The size is kept, so width() can tell pictures apart.
     */
    private Uri picture(String name, int color, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Decodes only the bounds, so the width is read without loading pixels. A missing file fails
     * the test with an AssertionError.
     */
    private int width(String label) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(new File(images, label))) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return bounds.outWidth;
    }
}
