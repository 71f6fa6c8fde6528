/*
 * This settings screen sets the diary's look: colour-theme circles, a grid of twelve background
 * thumbnails, a header-text radio group, a card transparency bar and a dark-mode switch, each
 * written to the default shared preferences. Most choices set the static
 * BaseActivity.recreateRequested flag and restart the screen through restartActivity.
 * onBackPressed later reads that flag to choose between openJournalScreen and a plain finish. A
 * custom background goes through a permission check, the gallery chooser, then two crop passes
 * over one source picture, portrait first and landscape second, with cropMode carrying the pass
 * across onActivityResult calls and saved instance state. With the from_onboard extra, editing
 * controls are hidden and a Done button leads to the journal screen.
 */
package mirario.diary.journal.activity.settings.submenus;

import app.export.BackgroundApplyCallback;
import app.export.BackgroundCallback;
import app.export.ImageDownloadTask;

import app.crypto.AppUtils;
import app.crypto.FontManager;
import app.crypto.LocalImageTask;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.card.MaterialCardView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageOptions;

import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.R;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import mirario.diary.journal.common.BaseActivity;
import mirario.diary.journal.common.BillingActivity;
import mirario.diary.journal.premium.PremiumActivity;

import drawable.ColorCircleDrawable;
import helper.ActivityHelper;
import logging.Logger;

import java.io.FileNotFoundException;
import java.util.concurrent.CountDownLatch;

import loader.ResourceCallback;

public class ChangeBackgroundSettingsActivity extends BaseActivity {

    /**
     * Holds the pending crop pass. "vertical" writes background.jpg and then starts the landscape
     * pass; "horiz" writes bg-horiz.jpg and resets to "vertical".
     */
    public String cropMode = "vertical";
    public static final int DEFAULT_VALUE = 0;
    /**
     * Request code for the gallery chooser, matched in onActivityResult. The permission code below
     * is matched in onRequestPermissionsResult.
     */
    private static final int PICK_IMAGE_REQ_CODE = 211;
    private static final int PERMISSION_REQUEST_CODE = 1414;
    /**
     * Non-cancelable wait dialog for the two-orientation download. It is null until a download
     * first shows it and is dismissed in onResume, onDestroy and dismissLoadingDialog.
     */
    public AlertDialog loadingDialog;
    /**
     * Elapsed-realtime of the last accepted grid tap, used for the one-second debounce in the grid
     * click listener.
     */
    public long lastClickTime = 0L;

    public ChangeBackgroundSettingsActivity() {
    }

    /**
     * Starts a fresh copy of this screen and finishes the current one, so the next onCreate
     * re-reads the preferences just written. For onboarding it adds the extra plus no-animation,
     * new-task and clear-top flags, so the new copy keeps the onboarding layout.
     */
    public static void restartActivity(ChangeBackgroundSettingsActivity activity, boolean fromOnBoarding) {
        Intent i = new Intent(activity, ChangeBackgroundSettingsActivity.class);
        if (fromOnBoarding) {
            i.putExtra("from_onboard", true);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(i);
        // Zero for both animation resources suppresses the exit and entry transitions.
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }

    /**
     * Closes the wait dialog if one exists. A null field means no download has created it yet.
     */
    public static void dismissLoadingDialog(ChangeBackgroundSettingsActivity activity) {
        AlertDialog dialog = activity.loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The window comes from activity, while the background image and card transparency are
     * resolved against target. The grid calls this with this screen as both.
     */
    public static void applyThemeToWindow(ChangeBackgroundSettingsActivity activity, Activity target) {
        AppUtils.setWindowBackgroundImage(target, activity.getWindow());
        AppUtils.makeCardTransparent((MaterialCardView) activity.findViewById(R.id.settings_card), target);
    }

    /**
     * Opens a system chooser for one image. The result returns to onActivityResult under request
     * code 211.
     */
    public final void pickImageFromGallery() {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        startActivityForResult(Intent.createChooser(pickIntent,
                getString(R.string.select_picture)),
                ChangeBackgroundSettingsActivity.PICK_IMAGE_REQ_CODE);
        // Sets the app-wide skipLifecycleActions flag as the chooser opens.
        DiaryApplication.skipLifecycleActions = true;
    }

    /**
     * Handles the chooser result and both crop passes. Other request codes only reach super.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // First step of a custom background: the picked image goes into a crop screen fixed to the
        // portrait screen ratio, and cropMode is reset to "vertical" to start a fresh cycle.
        if (requestCode == PICK_IMAGE_REQ_CODE) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, R.string.tutorial_background, Toast.LENGTH_LONG).show();
                String imageType = "vertical";
                cropMode = imageType;
                result.getData();
                if (result.getData() != null) {
                    Uri imgUri = result.getData();
                    DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics2(this);
                    int orientation = getResources().getConfiguration().orientation;
                    int screenWidth = displayMetrics.widthPixels;
                    int screenHeight = displayMetrics.heightPixels;
                    // Swaps width and height so the ratio is always the portrait one. For example,
                    // a landscape display of 2340x1080 gives an aspect of 1080:2340, the same as
                    // in portrait.
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        int temp = screenWidth;
                        screenWidth = screenHeight;
                        screenHeight = temp;
                    }
                    CropImage.ActivityBuilder builder = CropImage.activity(imgUri);
                    CropImageOptions options = builder.options;
                    options.aspectRatioX = screenWidth;
                    options.aspectRatioY = screenHeight;
                    options.fixAspectRatio = true;
                    options.cropMenuItemTitle = getString(R.string.use_image);
                    // Zero padding starts the crop window at the largest area the fixed ratio
                    // allows within the image.
                    options.initialCropWindowPaddingRatio = 0.0f;
                    options.allowRotation = false;
                    // The crop result comes back under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE
                    // in the branch below.
                    builder.start(this);
                }
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The cropper returns its result as a parcelable extra. When there is no data intent,
            // the result stays null.
            CropImage.ActivityResult cropResult;
            if (result != null) {
                cropResult = result.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
            } else {
                cropResult = null;
            }

            if (resultCode == RESULT_OK) {
                DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics2(this);
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;
                // The cropped image is loaded bounded by the longer screen side, so one bound
                // serves both orientations. For example, a 1080x2340 display gives 2340.
                int targetSize = Math.max(width, height);
                // Receives the cropped bitmap, saves it, and then either starts the landscape pass
                // or ends the cycle.
                Holder loadCallback = new Holder(this) {

                    @Override
                    public final void onLoaded(Bitmap resource) {
                        Bitmap bitmap = resource;
                        // The file name is chosen before cropMode changes below. So the first pass
                        // writes background.jpg and the second writes bg-horiz.jpg.
                        String fileName = ChangeBackgroundSettingsActivity.this.cropMode.equals("horiz") ?
                                "bg-horiz.jpg" : "background.jpg";
                        try {
                            ContextWrapper cw = new ContextWrapper(ChangeBackgroundSettingsActivity.this);
                            AppUtils.saveBackgroundImage(cw, bitmap, fileName);
                            // Landscape pass done: clearCroppedCache runs here and
                            // GlideCacheClearer runs on a worker thread. ChangeBackgroundRunnable
                            // is posted to the UI thread with this holder, and cropMode returns to
                            // "vertical" for the next cycle.
                            if (ChangeBackgroundSettingsActivity.this.cropMode.equals("horiz")) {
                                AppUtils.clearCroppedCache(cw);
                                AsyncTask.execute(new GlideCacheClearer(cw));
                                ChangeBackgroundSettingsActivity.this.runOnUiThread(new ChangeBackgroundRunnable(this));
                                ChangeBackgroundSettingsActivity.this.cropMode = "vertical";
                            } else if (ChangeBackgroundSettingsActivity.this.cropMode.equals("vertical")) {
                                // The portrait image is saved; crop the same source again for landscape.
                                ChangeBackgroundSettingsActivity.this.cropMode = "horiz";
                                // The swap mirrors the first pass, and aspectRatioX/Y below take
                                // height then width. So a 1080x2340 screen gives a 2340:1080
                                // landscape crop whatever the current orientation.
                                int orientation = ChangeBackgroundSettingsActivity.this.getResources().getConfiguration().orientation;
                                int dispHeight = displayMetrics.heightPixels;
                                int dispWidth = displayMetrics.widthPixels;
                                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    int temp = dispHeight;
                                    dispHeight = dispWidth;
                                    dispWidth = temp;
                                }
                                // Reuses the source URI from the first crop result, so both files
                                // come from the same picture.
                                Uri imageUri = cropResult.sourceUri;
                                CropImageOptions cropOptions = new CropImageOptions();
                                cropOptions.aspectRatioX = dispHeight;
                                cropOptions.aspectRatioY = dispWidth;
                                cropOptions.fixAspectRatio = true;
                                cropOptions.cropMenuItemTitle = ChangeBackgroundSettingsActivity.this.getString(R.string.use_image);
                                cropOptions.allowRotation = false;
                                cropOptions.initialCropWindowPaddingRatio = 0.0f;
                                // validate() checks the option values before they are parcelled by
                                // hand into the extras layout that CropImageActivity reads.
                                cropOptions.validate();
                                Intent cropImageIntent = new Intent();
                                cropImageIntent.setClass(ChangeBackgroundSettingsActivity.this, CropImageActivity.class);
                                Bundle options = new Bundle();
                                options.putParcelable("CROP_IMAGE_EXTRA_SOURCE", imageUri);
                                options.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", cropOptions);
                                cropImageIntent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", options);
                                // Uses the same request code as the first pass, so this result
                                // re-enters the crop branch with cropMode now "horiz".
                                ChangeBackgroundSettingsActivity.this.startActivityForResult(cropImageIntent, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                            }
                        } catch (FileNotFoundException fe) {
                            Logger.logError(fe, "File not found when saving background image");
                        } catch (Exception e) {
                            Logger.logError(e, "exception failed when saving background image");
                            Toast.makeText(ChangeBackgroundSettingsActivity.this,
                                    ChangeBackgroundSettingsActivity.this.getString(R.string.exception_save_image),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                };
                // The holder above receives the bitmap loaded from the cropped file's URI at the
                // targetSize bound.
                AppUtils.loadGlideImage(this, cropResult.croppedUri, targetSize, loadCallback);
                Bundle settings = new Bundle();
                AppUtils.logFirebaseEvent(this, "CHANGE_BACKGROUND", settings);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Throwable ex = cropResult.error;
                if (ex.getCause() != null) {
                    if (ex.getCause() instanceof FileNotFoundException) {
                        Toast.makeText(this, getString(R.string.exception_image_unavailable),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Logger.logError(ex, "Crop Exception");
                        Toast.makeText(this, getString(R.string.exception_cropping_image),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Logger.logError(ex, "Crop Exception");
                    Toast.makeText(this, getString(R.string.exception_cropping_image),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Clears Glide's disk cache on a worker thread, since Glide does not allow that call on the
     * main thread. It then leaves through openJournalScreen if any setting asked for a recreate,
     * otherwise through a plain transition finish.
     */
    @Override
    public final void onBackPressed() {
        AsyncTask.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    Glide.get(ChangeBackgroundSettingsActivity.this.getApplicationContext()).clearDiskCache();
                } catch (Exception e) {
                    Logger.logError(e, "clearing cache");
                }
            }
        });
        if (recreateRequested)
            openJournalScreen();
        else
            finishAfterTransition();
    }

    /**
     * Re-applies the window background and card transparency after a configuration change this
     * activity handles itself, because the screen is not rebuilt for it.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppUtils.getScreenHeight(this);
        AppUtils.getScreenWidth(this);
        AppUtils.setWindowBackgroundImage(this, this.getWindow());
        AppUtils.makeCardTransparent(
                (MaterialCardView) this.findViewById(R.id.settings_card), this);
    }

    /**
     * Builds every control, restores cropMode and wires the listeners. Most listeners write a
     * preference and then restart the screen.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity instance = this;
        ActivityHelper.prepare(this);
        FontManager fontManager = FontManager.getInstance(this.getApplicationContext());
        float fontSize = fontManager.fontSize;
        // The font scale is applied before setContentView, so it is in place when the layout is
        // inflated.
        AppUtils.adjustFontScale(this, fontSize);
        this.setContentView(R.layout.settings_change_background);
        // Onboarding mode hides the editing controls and the choose-file link, and shows the
        // choose-background header and the bottom bar with the Done button.
        boolean fromOnboarding = this.getIntent().getBooleanExtra("from_onboard", false);
        if (fromOnboarding) {
            this.findViewById(R.id.cb_transparency).setVisibility(View.GONE);
            this.findViewById(R.id.cb_primary_color).setVisibility(View.GONE);
            this.findViewById(R.id.choose_file_link).setVisibility(View.GONE);
            this.findViewById(R.id.cb_bg_text).setVisibility(View.GONE);
            this.findViewById(R.id.toolbar_style_text).setVisibility(View.GONE);
            this.findViewById(R.id.toolbar_style_rg).setVisibility(View.GONE);
            this.findViewById(R.id.cb_choose_background).setVisibility(View.VISIBLE);
            this.findViewById(R.id.cb_layout_bottom).setVisibility(View.VISIBLE);
            View setupComplete = this.findViewById(R.id.cb_done);
            setupComplete.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    // Done logs the event, commits ob_prem as false synchronously, then opens the
                    // journal screen with clear-top and new-task flags. This screen is not
                    // finished here.
                    AppUtils.logFirebaseEvent(ChangeBackgroundSettingsActivity.this, "ob_cb_d", new Bundle());
                    androidx.preference.PreferenceManager.getDefaultSharedPreferences(ChangeBackgroundSettingsActivity.this).edit()
                            .putBoolean("ob_prem", false).commit();
                    Context ctx = ChangeBackgroundSettingsActivity.this;
                    Intent homeIn = new Intent(ctx, JournalScreenActivity.class);
                    homeIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    homeIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(homeIn);
                }
            });
        }

        View v = this.findViewById(R.id.change_bg_container);
        int paddingStart = v.getPaddingStart();
        int top = v.getPaddingTop();
        int paddingEnd = v.getPaddingEnd();
        int bottom = v.getPaddingBottom();
        // Pushes the content below the status bar. For example, 16px of top padding and a 63px
        // status bar give 79px.
        top += BaseActivity.statusBarHeight;
        v.setPaddingRelative(paddingStart, top, paddingEnd, bottom);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            String title = this.getString(R.string.background_category);
            actionBar.setTitle(title);
        }

        // Restores the pending crop pass, so a landscape crop result that arrives after recreation
        // still writes bg-horiz.jpg.
        if (savedInstanceState != null) {
            String prevCropMode = savedInstanceState.getString("cropMode");
            cropMode = prevCropMode;
        }

        int pad = AppUtils.dpToPx(15, this);
        Resources resources = this.getResources();
        int circleSize = resources.getDimensionPixelSize(R.dimen.preview_color_circle);
        // One params object is shared by all seven circles: a square of preview_color_circle size
        // with 15dp left and top margins.
        LinearLayout.LayoutParams imgViewParams = new LinearLayout.LayoutParams(circleSize, circleSize);
        imgViewParams.setMargins(pad, pad, 0, 0);

        LinearLayout colorScroll = this.findViewById(R.id.color_scroll);
        String[] colorNames = {"!l", "!g", "!i", "!o", "!u", "!r", "!t"};
        int i = 0;
        // Each circle's index from 0 to 6 is its theme value. A tap commits it under "theme",
        // marks a recreate and restarts the screen.
        while(i < 7) {
            String colorCode = colorNames[i];
            ImageView colorView = new ImageView(this);
            Integer color = AppUtils.parseColorName(colorCode);
            // Copied into an effectively final local so the listener captures this iteration's
            // index.
            int themeValue = i;
            colorView.setId(R.id.color_preview);
            colorView.setLayoutParams(imgViewParams);
            Drawable circleDrawable = new ColorCircleDrawable(color, this);
            colorView.setImageDrawable(circleDrawable);
            colorView.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    Context appCtx = ChangeBackgroundSettingsActivity.this.getApplicationContext();
                    DiaryApplication app = DiaryApplication.application;
                    PreferenceManager.getDefaultSharedPreferences(appCtx)
                            .edit()
                            .putInt("theme", themeValue)
                            .commit();
                    ChangeBackgroundSettingsActivity.this.markRecreateRequested();
                    ChangeBackgroundSettingsActivity.restartActivity(ChangeBackgroundSettingsActivity.this, false);
                }
            });
            colorScroll.addView(colorView);
            ++i;
        }

        // In onboarding the action bar is hidden, and BottomPaddingListener gives the container
        // bottom padding equal to the bottom bar's height once it is laid out.
        if (fromOnboarding) {
            actionBar.hide();
            LinearLayout bottomPad = this.findViewById(R.id.cb_layout_bottom);
            LinearLayout container = this.findViewById(R.id.change_bg_container);
            ViewTreeObserver vto = bottomPad.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new BottomPaddingListener(bottomPad, container));
        } else {
            // Posting defers applyNavigationMode(true) until the current main-thread message,
            // including the rest of onCreate, has finished.
            final boolean padFromOnBoarding = true;
            (new Handler()).post(new Runnable() {
                @Override
                public final void run() {
                    ChangeBackgroundSettingsActivity.this.applyNavigationMode(padFromOnBoarding);
                }
            });
        }

        MaterialCardView settingsCard = this.findViewById(R.id.settings_card);
        AppUtils.makeCardTransparent(settingsCard, this);

        SeekBar seekBar = findViewById(R.id.seekbar_transparency);
        Activity context = this;
        AppUtils.getScreenHeight(context);
        AppUtils.getScreenWidth(context);
        AppUtils.setWindowBackgroundImage(context, context.getWindow());
        AppUtils.makeCardTransparent(
                (MaterialCardView) findViewById(R.id.settings_card), context);

        // Non-purchasers see a lock icon on the choose-file link. Their tap then goes to
        // goToPremium instead of the picker.
        TextView chooseBtn = findViewById(R.id.choose_file_link);
        if (!BillingActivity.hasPurchase) {
            Resources res = this.getResources();
            Drawable lockIcon = ResourcesCompat.getDrawable(res, R.drawable.ic_lock, null);
            chooseBtn.setCompoundDrawablesWithIntrinsicBounds(lockIcon, null, null, null);
        } else {
            chooseBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        int bg = AppUtils.getPrimaryColor(context);
        // On a light primary colour, the link text switches to colorPrimaryDark.
        if (AppUtils.isLightColor(bg)) {
            int themeColor = AppUtils.resolveThemeColor(R.attr.colorPrimaryDark, context);
            chooseBtn.setTextColor(themeColor);
        }

        RadioGroup themeRadio = this.findViewById(R.id.toolbar_style_rg);
        int themeColor = AppUtils.getHeaderTextColor(context);
        // The initial check is made before the listener is attached, so it does not restart the
        // screen. Any header colour other than white or black leaves both buttons unchecked.
        if (themeColor == Color.WHITE) themeRadio.check(R.id.radio_white);
        else if (themeColor == Color.BLACK) themeRadio.check(R.id.radio_black);
        themeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int id) {
                // White commits true and any other button commits false through setHeadColorPref,
                // then the screen restarts. The recreate flag is static, so setting it after
                // restartActivity still takes effect.
                if (id == R.id.radio_white) {
                    AppUtils.setHeadColorPref(instance, Boolean.TRUE);
                    ChangeBackgroundSettingsActivity.restartActivity(ChangeBackgroundSettingsActivity.this, false);
                } else {
                    AppUtils.setHeadColorPref(instance, Boolean.FALSE);
                    ChangeBackgroundSettingsActivity.restartActivity(ChangeBackgroundSettingsActivity.this, false);
                }
                markRecreateRequested();
            }
        });

        chooseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!BillingActivity.hasPurchase) {
                    ChangeBackgroundSettingsActivity.this.goToPremium(null);
                    return;
                }

                boolean hasPermission = false;
                // Android 13 and later need READ_MEDIA_IMAGES; older versions need
                // READ_EXTERNAL_STORAGE, and 0 is PackageManager.PERMISSION_GRANTED. A missing
                // grant is requested, and onRequestPermissionsResult opens the picker once it is
                // granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    int permissionStatus = ChangeBackgroundSettingsActivity.this.checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES);
                    hasPermission = permissionStatus == 0;
                    if (!hasPermission) {
                        ChangeBackgroundSettingsActivity.this.requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, PERMISSION_REQUEST_CODE);
                    } else {
                        ChangeBackgroundSettingsActivity.this.pickImageFromGallery();
                    }
                } else {
                    hasPermission = ChangeBackgroundSettingsActivity.this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == 0;
                    if (!hasPermission) {
                        ChangeBackgroundSettingsActivity.this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                    } else {
                        ChangeBackgroundSettingsActivity.this.pickImageFromGallery();
                    }
                }
            }
        });

        // Parallel arrays indexed by grid position. isDarkColor goes to setHeadColorPref, where
        // true is the same value the white-header button stores. colorThemeValues is the "theme"
        // stored when a picture is picked during onboarding.
        Boolean[] isDarkColor = new Boolean[]{false, true, false, true, false, true, true, true, false, true, true, true};
        int[] colorThemeValues = new int[]{0, 2, 4, 2, 3, 0, 6, 2, 4, 1, 5, 6};

        String[] bgImages = new String[]{
                "file:///android_asset/defaultbg.jpg",
                "file:///android_asset/bg11darksky.jpg",
                "file:///android_asset/bg1mountain.jpg",
                "file:///android_asset/bg3milky.jpg",
                "file:///android_asset/bg2mountain.jpg",
                "file:///android_asset/bg4heart.jpg",
                "file:///android_asset/bg5beach.jpg",
                "file:///android_asset/bg6purple.jpg",
                "file:///android_asset/bg7pinkflower.jpg",
                "file:///android_asset/bg8green.jpg",
                "file:///android_asset/bg10umbrella.jpg",
                "file:///android_asset/bg12orchids.jpg"
        };

        GridLayout grid = this.findViewById(R.id.img_grid);
        int imgSize = AppUtils.dpToPx(100, this);
        int smallSpacing = getResources().getDimensionPixelSize(R.dimen.spacing_smaller);

        // Builds one cell per entry. Indexes 0 to 2 are free and index 3 upwards is premium; for
        // example, idx 3 (the fourth image) needs a purchase.
        for (int idx = 0; idx < 12; ++idx) {
            String imgUrl = bgImages[idx];
            Boolean isDarkImage = isDarkColor[idx];
            int bgValue = colorThemeValues[idx];
            boolean isPremium = idx > 2;

            RelativeLayout container = new RelativeLayout(this);
            container.setPadding(smallSpacing, smallSpacing, smallSpacing, smallSpacing);

            ImageView imgView = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgSize, imgSize);
            layoutParams.gravity = Gravity.CENTER;
            imgView.setLayoutParams(layoutParams);

            // Effectively final copies so the click listener below can capture them.
            boolean finalPremiumScreen = fromOnboarding;
            Activity finalInst = this;
            final int finalBgValue = bgValue;
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Without a purchase, a premium tap only opens the premium offer:
                    // PremiumActivity directly during onboarding, openPremiumScreen otherwise.
                    if (isPremium) {
                        boolean showPremium = !BillingActivity.hasPurchase;
                        if (showPremium) {
                            if (finalPremiumScreen) {
                                startActivity(new Intent(getApplicationContext(), PremiumActivity.class));
                                return;
                            }
                            AppUtils.openPremiumScreen(instance);
                            return;
                        }
                    }

                    // Taps less than 1000 ms after the last accepted one are ignored. For example,
                    // taps at 5000 and 5600 ms elapsed time apply only the first.
                    if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                        lastClickTime = SystemClock.elapsedRealtime();
                        // Only onboarding also commits the paired theme value, so the colour theme
                        // follows the chosen picture.
                        if (fromOnboarding) {
                            Context appCtx = finalInst.getApplicationContext();
                            DiaryApplication app = DiaryApplication.application;
                            PreferenceManager.getDefaultSharedPreferences(appCtx)
                                    .edit()
                                    .putInt("theme", finalBgValue)
                                    .commit();
                        }
                        AppUtils.setHeadColorPref(finalInst, isDarkImage);
                        // A null entry deletes the saved background images, re-applies the window
                        // look and resets the transparency bar to 100.
                        if (imgUrl == null) {
                            AppUtils.deleteBackgroundImages(instance);
                            applyThemeToWindow(ChangeBackgroundSettingsActivity.this, finalInst);
                            seekBar.setProgress(100);
                        } else {
                            ChangeBackgroundSettingsActivity activity = ChangeBackgroundSettingsActivity.this;
                            int screenWidth = AppUtils.getScreenWidth(activity);
                            int screenHeight = AppUtils.getScreenHeight(activity);
                            int orientation = activity.getResources().getConfiguration().orientation;
                            BackgroundCallback applyCallback = new BackgroundCallback(activity, activity,
                                    orientation, finalPremiumScreen);
                            // file: URLs go to LocalImageTask on a worker thread. Other URLs take
                            // the download path below.
                            if (imgUrl.startsWith("file:")) {
                                AsyncTask.execute(new LocalImageTask(activity, imgUrl, applyCallback));
                            } else {
                                // Both orientations are downloaded; the callback waits for the two results.
                                CountDownLatch latch = new CountDownLatch(2);
                                BackgroundApplyCallback downloadCallback = new BackgroundApplyCallback(activity, latch, activity,
                                        orientation, finalPremiumScreen);
                                // The wait dialog cannot be cancelled by the user. It is dismissed
                                // by dismissLoadingDialog, onResume or onDestroy.
                                activity.loadingDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                                        AppUtils.resolveThemeAttr(R.attr.otherAlertDialogTheme, activity)))
                                        .setView(R.layout.waiting_alert).setCancelable(false)
                                        .create();
                                AppUtils.showDialog(activity, activity.loadingDialog);
                                String currentFile = "bg-horiz.jpg";
                                String rotatedFile = "background.jpg";
                                // The file for the current orientation gets the screen size
                                // unchanged, and the other file gets the size swapped. For
                                // example, a 1080x2340 portrait screen fetches background.jpg with
                                // h=2340&w=1080 and bg-horiz.jpg with h=1080&w=2340.
                                if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                                    rotatedFile = "bg-horiz.jpg";
                                    currentFile = "background.jpg";
                                }
                                String currentUrl = imgUrl + "?fit=crop&h=" + screenHeight + "&w=" + screenWidth;
                                AsyncTask.execute(new ImageDownloadTask(activity, currentUrl, downloadCallback, currentFile));
                                String rotatedUrl = imgUrl + "?fit=crop&h=" + screenWidth + "&w=" + screenHeight;
                                AsyncTask.execute(new ImageDownloadTask(activity, rotatedUrl, downloadCallback, rotatedFile));
                            }
                        }
                    }
                }
            });

            // A null entry is tinted with the theme background colour. Remote thumbnails get a
            // 100x100 crop query, and ImageLoadCallback hides the view if a load fails.
            if (imgUrl == null) {
                int bgColor = AppUtils.resolveThemeColor(R.attr.colorBackground, instance);
                imgView.setColorFilter(bgColor);
            } else {
                String url = imgUrl;
                if (!url.startsWith("file:")) {
                    url = url + "?auto=compress&cs=tinysrgb&dpr=1&fit=crop&h=100&w=100";
                }
                RequestBuilder glideRequest = Glide.with(this).load(url);
                ((RequestBuilder) glideRequest.centerCrop()).listener(new ImageLoadCallback(imgView)).into(imgView);
            }

            container.addView(imgView);

            // The lock overlay is added only to premium cells when there is no purchase. It sits
            // in the cell's bottom-end corner at most 40px square.
            if (isPremium) {
                if (!BillingActivity.hasPurchase) {
                    ImageView lockImg = new ImageView(this);
                    lockImg.setAdjustViewBounds(true);
                    Drawable lock = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_lock, null);
                    lockImg.setImageDrawable(lock);
                    lockImg.setMaxHeight(40);
                    lockImg.setMaxWidth(40);
                    RelativeLayout.LayoutParams lockParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lockParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lockParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    lockImg.setLayoutParams(lockParams);
                    container.addView(lockImg);
                }
            }

            grid.addView(container);
        }

        TextView percentView = findViewById(R.id.seekbar_text_value);
        // Every progress change, including those set from code, commits transparency_bar and
        // refreshes the label and the card. Only user drags mark a recreate.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                androidx.preference.PreferenceManager.getDefaultSharedPreferences(instance)
                        .edit()
                        .putInt("transparency_bar", progress)
                        .commit();
                if (fromUser) {
                    markRecreateRequested();
                }
                String valueStr = String.valueOf(progress);
                percentView.setText(valueStr);
                AppUtils.makeCardTransparent(settingsCard, instance);
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Reads the same default preferences file the listeners write, where mode 0 is
        // MODE_PRIVATE. The transparency defaults to 100 when nothing is stored.
        String prefsName = PreferenceManager.getDefaultSharedPreferencesName(this);
        SharedPreferences prefs = this.getSharedPreferences(prefsName, 0);
        int transparency = prefs.getInt("transparency_bar", 100);
        // The listener is already attached. If this value differs from the bar's current progress,
        // the listener runs with fromUser false, rewriting the value without marking a recreate.
        seekBar.setProgress(transparency);
        String transparencyStr = String.valueOf(transparency);
        percentView.setText(transparencyStr);

        prefsName = PreferenceManager.getDefaultSharedPreferencesName(this);
        prefs = this.getSharedPreferences(prefsName, 0);
        boolean darkModeEnabled = prefs.getBoolean("dark_mode", false);
        SwitchCompat darkSwitch = findViewById(R.id.dark_mode_switch);
        // The switch is set before its listener is attached, so the stored state does not restart
        // the screen.
        darkSwitch.setChecked(darkModeEnabled);
        SharedPreferences finalPrefs = prefs;
        darkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Updates darkMode on the FontManager instance, commits dark_mode and restarts the
            // screen. It passes fromOnboarding, so onboarding mode survives the restart.
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ChangeBackgroundSettingsActivity.this.logAnalyticsEvent("ENABLE_DARKMODE");
                } else {
                    ChangeBackgroundSettingsActivity.this.logAnalyticsEvent("DISABLE_DARKMODE");
                }
                FontManager instance = FontManager.getInstance(null);
                instance.darkMode = isChecked;
                finalPrefs.edit()
                        .putBoolean("dark_mode", isChecked)
                        .commit();
                markRecreateRequested();
                ChangeBackgroundSettingsActivity.restartActivity(ChangeBackgroundSettingsActivity.this, fromOnboarding);
            }
        });
    }

    /**
     * Dismisses the wait dialog before the activity is destroyed, so its window does not outlive
     * the screen.
     */
    @Override
    public final void onDestroy() {
        AlertDialog loadingD = this.loadingDialog;
        if (loadingD != null) {
            loadingD.dismiss();
        }

        super.onDestroy();
    }

    /**
     * An empty grantResults counts as a denial. The denial message depends on whether the photo
     * permission (Android 13 and later) or the storage permission was asked for.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImageFromGallery();
            } else {
                int msgRes;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    msgRes = R.string.permission_failed_photos;
                    Toast.makeText(this, msgRes, Toast.LENGTH_SHORT).show();
                } else {
                    msgRes = R.string.permission_request_failed;
                    Toast.makeText(this, msgRes, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * A wait dialog still open when the screen returns to the foreground is dismissed here.
     */
    @Override
    public final void onResume() {
        super.onResume();
        AlertDialog loadingDialog = this.loadingDialog;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Keeps cropMode across recreation while the crop screen is in front.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cropMode", cropMode);
    }

    /**
     * Re-applies the window background each time the screen becomes visible.
     */
    @Override
    public final void onStart() {
        super.onStart();
        AppUtils.setWindowBackgroundImage(this, this.getWindow());
    }

    /**
     * Sets the static BaseActivity flag that onBackPressed reads.
     */
    @Override
    public final void markRecreateRequested() {
        BaseActivity.recreateRequested = true;
    }

    /**
     * Glide target for a cropped picture that keeps the screen it was started from, so the
     * runnables it hands on can reach that screen.
     */
    public abstract static class Holder extends ResourceCallback<Bitmap> {
        /**
         * The screen the holder was created with. The runnables that receive the holder reach the
         * screen through it.
         */
        public final ChangeBackgroundSettingsActivity activity;

        public Holder(ChangeBackgroundSettingsActivity activity) {
            this.activity = activity;
        }
    }
}
