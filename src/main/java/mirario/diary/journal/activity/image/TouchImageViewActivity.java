/*
 * Full-screen pager over the pictures stored for one date and book. onCreate takes the date, book
 * and start page from saved state or intent extras and observes the DAO; each list it delivers
 * replaces images and rebuilds an ImagePagerAdapter. The crop menu action launches the cropper,
 * and onActivityResult hands the cropped bitmap to CropResultCallback. Delete removes the current
 * page and the row behind it. journalImage, previousJournalImage and bgChangePending are public
 * because CropResultCallback and UndoImageClickListener read and write them, and both markers are
 * saved across recreation.
 */
package mirario.diary.journal.activity.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.PagerAdapter;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.R;
import mirario.diary.journal.common.BaseActivity;

import di.AppComponent;

import logging.Logger;

import app.journal.EntryMarker;

import app.crypto.AppUtils;
import app.crypto.StaleItemCleaner;

import app.journal.viewmodel.EntryPagingViewModel;
import viewmodel.ViewModelFactory;

import widget.TouchImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TouchImageViewActivity extends BaseActivity {

    public long bookId;

    /**
     * The marker being cropped; onCropImage sets it, and CropResultCallback rewrites its label to
     * the cropped file.
     */
    public EntryMarker journalImage;

    /**
     * Snapshot of journalImage taken before a crop, used by undo to restore the earlier file and
     * row.
     */
    public EntryMarker previousJournalImage;

    /**
     * Page to select after the adapter is rebuilt.
     */
    public int imagePosition;

    public String journalDate;

    public ExtendedViewPager viewPager;

    /**
     * Replaced by each list the DAO delivers; onDeleteImage also removes from it in place.
     */
    public List<EntryMarker> images = new ArrayList<>();

    public Menu optionsMenu;

    public EntryPagingViewModel imageViewModel;

    public ViewModelFactory viewModelFactory;

    /**
     * Cleared by the undo listener.
     */
    public AtomicBoolean bgChangePending = new AtomicBoolean(false);

    // Moves the image's file out of the images directory into temp storage, so it can be restored later.
    // When the copy fails, the file stays where it is.
    public static void moveImageToTemp(TouchImageViewActivity activity, EntryMarker image) {
        File tempDirectory = new File(activity.getFilesDir(), "temp_files");
        tempDirectory.mkdir();
        File directory = activity.getDir("images", MODE_PRIVATE);
        // A label is a file name relative to the private images directory.
        File imageFile = new File(directory, image.label);
        // The temp copy keeps the same name, so undo can find it in temp_files by the marker's
        // label.
        File tempFile = new File(tempDirectory, imageFile.getName());
        try {
            AppUtils.copyFile(imageFile, tempFile);
        } catch (IOException e) {
            Logger.error(e);
            return;
        }
        imageFile.delete();
    }

    @Override
    public final void applyToolbarTheme(Toolbar toolbar) {
        int colorAccent = getResources().getColor(R.color.theme_dark_primary);
        toolbar.setBackgroundColor(colorAccent);
        toolbar.setTitleTextColor(Color.WHITE);
        // Passing true forces the dark toolbar style to override attributes the current theme
        // already sets.
        getTheme().applyStyle(R.style.DarkToolbar, true);
        Window window = getWindow();
        window.setStatusBarColor(colorAccent);

        Drawable overflowDrawable = toolbar.getOverflowIcon();
        if (overflowDrawable != null) {
            int iconTextColor = AppUtils.getIconColor(this);
            // Mutating first keeps the tint from spreading to other drawables that share this
            // icon's state.
            overflowDrawable.mutate();
            overflowDrawable.setColorFilter(iconTextColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = data != null ? (CropImage.ActivityResult) data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT") : null;
            // A cancelled crop leaves the picture, its row and journalImage unchanged.
            if (resultCode == RESULT_OK) {
                AppUtils.loadBitmap(this, result.croppedUri, -1, new CropResultCallback(this));
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer);
        
        // Posting defers setNavigationMode(true) until onCreate and the rest of the current
        // main-thread message have finished.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                setNavigationMode(true);
            }
        });

        viewPager = findViewById(R.id.view_pager);

        AppComponent appComponents = ((DiaryApplication) getApplication()).appComponents;
        viewModelFactory = appComponents.viewModelFactoryProvider.get();

        ViewModelFactory viewModelFactory1 = appComponents.viewModelFactoryProvider.get();
        imageViewModel = ViewModelProviders.of(this, viewModelFactory).get(EntryPagingViewModel.class);
        // Saved state wins over the intent so that the visible page and the crop markers survive
        // recreation; the intent path never sets journalImage.
        if (savedInstanceState != null) {
            journalImage = savedInstanceState.getParcelable("journalImage");
            previousJournalImage = savedInstanceState.getParcelable("previousJournalImage");
            imagePosition = savedInstanceState.getInt("imagePosition");
            journalDate = savedInstanceState.getString("journalDate");
            bookId = savedInstanceState.getLong("bookId");
        } else {
            Bundle bundle = getIntent().getExtras();
            // Finishing here, and returning, keeps the DAO from being observed with no date or
            // book.
            if (bundle == null) {
                Logger.warn("error, not extras found");
                finish();
                return;
            }
            imagePosition = bundle.getInt("imagePosition");
            journalDate = bundle.getString("journalDate");
            bookId = bundle.getLong("bookId");

        }


        // Each emission replaces images, rebuilds the adapter and jumps to imagePosition: the
        // starting page on the first emission, then the page shown when the list changed.
        EntryPagingViewModel.database.journalEntryDao.observeItemsFor(journalDate, bookId).observe(this, new Observer<List<EntryMarker>>() {
            @Override
            public void onChanged(List<EntryMarker> journalImages) {
                if (journalImages != null) {
                    images = journalImages;
                    if (viewPager.getAdapter() != null) {
                        imagePosition = viewPager.getCurrentItem();
                    }
                    // A fresh adapter is used, not a notify on the old one, because the old
                    // adapter still holds the previous list.
                    ImagePagerAdapter adapter = new ImagePagerAdapter(journalImages, TouchImageViewActivity.this);
                    viewPager.setAdapter(adapter);
                    viewPager.setCurrentItem(imagePosition);
                }
            }
        });
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_viewer_menu, menu);
        optionsMenu = menu;
        return true;
    }

    public void onCropImage(MenuItem item) {
        int currentPosition = viewPager.getCurrentItem();
        // Before the first list arrives there is no image to crop.
        if (images.isEmpty()) {
            return;
        }
        // Recorded before launching the cropper so that CropResultCallback knows which marker and
        // file to replace when the result arrives.
        journalImage = images.get(currentPosition);
        File destinationImage = AppUtils.getImageFile(journalImage.label, this);
        Uri file = Uri.fromFile(destinationImage);

        CropImageOptions options = new CropImageOptions();
        // A padding ratio of 0 opens the crop window over the whole picture instead of an inset
        // area.
        options.initialCropWindowPaddingRatio = 0;
        options.validate();
        Intent intent = new Intent();
        intent.setClass(this, CropImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", file);
        bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
        // The source URI and options travel nested in a bundle under CROP_IMAGE_EXTRA_BUNDLE.
        intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
        // The result comes back through onActivityResult under this same request code.
        startActivityForResult(intent, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    public void onDeleteImage(MenuItem item) {
        int currentPosition = viewPager.getCurrentItem();
        // Before the first list arrives the list is empty, so a delete only logs.
        if (images.isEmpty()) {
            Logger.warn("trying to delete %s but no images. %s", currentPosition, viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0);
        } else {
            // The entry is removed at the pager's index, which matches the list because the
            // adapter was built from this same list.
            EntryMarker markerToDelete = images.remove(currentPosition);
            List<EntryMarker> deletedImages = Collections.singletonList(markerToDelete);
            LiveData<List<EntryMarker>> dateImages = EntryPagingViewModel.database.journalEntryDao.observeItems(journalDate);
            // The activity is the lifecycle owner, so this observer stops receiving updates once
            // the activity is destroyed.
            dateImages.observe(this, new StaleItemCleaner(dateImages, deletedImages, this));

            String imageName = markerToDelete.label;
            Long imageId = markerToDelete.markerId;
            EntryMarker[] imagesToDelete = {markerToDelete};
            new EntryPagingViewModel.DeleteEntriesTask(imageId).execute(imagesToDelete);

            // The remaining markers are renumbered in pager order; deleting index 1 from orders 0,
            // 1, 2 leaves orders 0 and 1.
            for (int i = 0; i < images.size(); i++) {
                EntryMarker journalImage = images.get(i);
                journalImage.order = i;
            }

            // Deleting the last picture closes the viewer with RESULT_OK.
            if (images.isEmpty()) {
                if (optionsMenu.findItem(R.id.menu_delete_image) != null) {
                    item.setVisible(false);
                }
                setResult(RESULT_OK, new Intent());
                finish();
            } else {
                // The list has already shrunk, so a new adapter is built to make the pager drop
                // the removed page.
                PagerAdapter adapter = new ImagePagerAdapter(images, this);
                viewPager.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelable("journalImage", journalImage);
        savedInstanceState.putParcelable("previousJournalImage", previousJournalImage);
        // The current page is saved instead of the imagePosition field, so restoring lands on the
        // page that was showing.
        savedInstanceState.putInt("imagePosition", viewPager.getCurrentItem());
        savedInstanceState.putString("journalDate", journalDate);
        savedInstanceState.putLong("bookId", bookId);
    }

    @Override
    public final void onBackPressed() {
        // No result is set here, so the caller gets RESULT_CANCELED unless a delete already set
        // RESULT_OK.
        finish();
    }

    /**
     * Builds one zoomable TouchImageView per page and decodes the picture from its file when the
     * page is created.
     */
    public static final class ImagePagerAdapter extends PagerAdapter {

        public List<EntryMarker> images;

        public Activity activity;

        public ImagePagerAdapter(List<EntryMarker> images, Activity activity) {
            this.images = images;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so a page matches its key
            // only by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TouchImageView imageView = new TouchImageView(container.getContext());
            EntryMarker journalImage = images.get(position);
            File destinationImage = AppUtils.getImageFile(journalImage.label, activity);
            // When the file is missing, the page stays as an empty view and no error is raised.
            if (destinationImage.exists()) {
                try (FileInputStream input = new FileInputStream(destinationImage)) {
                    // decodeStream returns null for data it cannot decode, which leaves the view
                    // blank.
                    imageView.setImageBitmap(BitmapFactory.decodeStream(input));
                } catch (IOException e) {
                    Logger.errorWithMessage(e, "exception opening %s", destinationImage);
                }
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page key is the view, so removing it from the container discards the page.
            container.removeView((View) object);
        }
    }
}
