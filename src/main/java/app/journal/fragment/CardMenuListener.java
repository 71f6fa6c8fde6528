/*
 * Shows the popup menu for a journal card and carries out the item the user picks. A click opens
 * the menu, and each item then takes its own path. Share and add-image check the purchase flag or
 * the storage permission. Move builds a dialog from a date row, an optional book spinner and a
 * copy checkbox, and gives those widgets to MoveEntryListener. Delete asks for confirmation and
 * then hands off to DeleteJournalListener. The click throttle uses fragment.lastClickTime, the
 * same field JournalFocusListener reads, so the two listeners throttle each other.
 */
package app.journal.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import mirario.diary.journal.R;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import mirario.diary.journal.common.BillingActivity;

import app.crypto.AppUtils;
import app.crypto.FontManager;
import app.journal.Book;
import logging.Logger;
import converters.DateUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds one card's menu anchor and its position. The position is passed on only to the delete
 * confirmation.
 */
public final class CardMenuListener implements View.OnClickListener {
    public final JournalFragment fragment;
    public final Context context;
    public final ImageView imageView;
    public final JournalScreenActivity activity;
    public final int position;

    public CardMenuListener(JournalFragment fragment, Context context, ImageView imageView, JournalScreenActivity activity, int position) {
        this.fragment = fragment;
        this.context = context;
        this.imageView = imageView;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(final View cardView) {

        // A click within 1000 ms of the last recorded one is dropped. For example, a last click at
        // 5000 ms and a new one at 5600 ms gives an interval of 600, so the click is ignored; a
        // click at 6100 ms gives 1100 and opens the menu.
        long currentTime = SystemClock.elapsedRealtime();
        long interval = currentTime - fragment.lastClickTime;
        // ignore repeated clicks within one second
        if (interval < 1000) {
            return;
        }
        // The time is recorded only after the check passes, so ignored clicks do not push the
        // window forward.
        fragment.lastClickTime = SystemClock.elapsedRealtime();
        PopupMenu cardMenu = new PopupMenu(context, imageView);
        final Menu menu = cardMenu.getMenu();
        MenuInflater inflater = cardMenu.getMenuInflater();
        inflater.inflate(R.menu.journal_card_menu, menu);
        cardMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.menu_share) {
                    JournalFragment.logAnalyticsEvent(fragment, "MENU_SHARE_JE_CLICK", fragment.name);
                    // Users without a purchase are sent to the premium screen instead of sharing.
                    // SHARE_JE below is still logged in both cases.
                    if (!BillingActivity.hasPurchase) {
                        AppUtils.showPremium(fragment.getActivity());
                    } else {
                        ShareEntryCallback shareCallback = new ShareEntryCallback(fragment);
                        // The share callback is not run here. It is given to saveEntry, wrapped in
                        // a ForwardingEntryCallback.
                        fragment.saveEntry(new ForwardingEntryCallback(fragment, shareCallback), false);
                    }
                    JournalFragment.logAnalyticsEvent(fragment, "SHARE_JE", fragment.name);

                } else if (item.getItemId() == R.id.menu_add_image) {
                    JournalFragment.logAnalyticsEvent(fragment, "MENU_ADD_IMAGE_CLICK", fragment.name);

                    final int sdkInt = Build.VERSION.SDK_INT;
                    // API 33 and above ask for READ_MEDIA_IMAGES, and older releases ask for
                    // READ_EXTERNAL_STORAGE. Both requests use the same request code, so one
                    // result handler can serve either.
                    if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                        boolean permissionGranted = (sdkInt >= Build.VERSION_CODES.TIRAMISU) && fragment.getJournalActivity().checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
                        if (!permissionGranted) {
                            fragment.requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 12319);
                        } else {
                            fragment.pickImages();
                        }
                    } else if (fragment.getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        fragment.pickImages();
                    } else {
                        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 12319);
                    }
                    JournalFragment.logAnalyticsEvent(fragment, "MENU_ADD_IMAGE", fragment.name);
                } else if (item.getItemId() == R.id.menu_move_journal_to_book) {
                    JournalFragment.logAnalyticsEvent(fragment, "MENU_MOVE_BOOK_ENTRY", fragment.name);
                    if (fragment.getActivity() != null) {
                        List<Book> allBooks = FontManager.cachedItems;
                        // When the book cache has not been filled, the menu click is consumed and
                        // no dialog is shown.
                        if(allBooks == null) {
                            Logger.warn("allBooks is null...");
                            return true;
                        }
                        // The book spinner and the book-specific wording appear only when more
                        // than one book is cached. With a single book, the dialog offers only a
                        // date change and the copy option.
                        final boolean showBooks = allBooks.size() > 1;
                        // non-premium users only get the first book
                        List<Book> premium = BillingActivity.hasPurchase ? FontManager.cachedItems : Collections.singletonList(FontManager.cachedItems.get(0));
                        // The spinner gets its own copy of the list, so the spinner never holds
                        // FontManager.cachedItems itself.
                        final ArrayList<Book> vals = new ArrayList<>(premium);

                        // layitem is the dialog's root view: a styled header text followed by the
                        // inner layout that holds the controls.
                        final ViewGroup layitem = AppUtils.createLayout(fragment.getActivity(), 0);
                        Context context = fragment.getContext();
                        TextView tv = new TextView(context);
                        layitem.addView(tv);
                        tv.setTextColor(Color.WHITE);
                        int size23 = fragment.getResources().getDimensionPixelSize(R.dimen.card_header_text);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size23);
                        if (showBooks) {
                            tv.setText(R.string.change_date_book);
                        } else {
                            tv.setText(R.string.change_date);
                        }
                        int padding = fragment.getResources().getDimensionPixelSize(R.dimen.card_padding);
                        tv.setPadding(padding, padding, 0, padding);
                        tv.setTypeface(Typeface.create("serif", Typeface.NORMAL));
                        tv.setBackgroundColor(context.getResources().getColor(R.color.color_dark_mode_slightly_elevated));
                        TextView tv1 = new TextView(context);
                        tv1.setTextColor(AppUtils.resolveColor(R.attr.colorSecondaryText, fragment.getActivity()));
                        if (showBooks) {
                            tv1.setText(R.string.change_date_book_detail);
                        } else {
                            tv1.setText(R.string.change_date_detail);

                        }
                        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimensionPixelSize(R.dimen.regular_text_size));
                        int spacing = fragment.getResources().getDimensionPixelSize(R.dimen.spacing_small);
                        tv1.setPadding(spacing, spacing, spacing, spacing);


                        // The inner layout gathers the detail text, the date row, the optional
                        // spinner and the checkbox, in the order they are added below.
                        final ViewGroup layout = AppUtils.createLayout(context, context.getResources().getDimensionPixelSize(R.dimen.spacing_small));
                        layout.addView(tv1);

                        final CheckBox checkBox = new CheckBox(context);
                        checkBox.setId(R.id.change_date_copy_cb);
                        checkBox.setText(R.string.copy_journal);
                        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimensionPixelSize(R.dimen.regular_text_size));


                        Context sdThemeContext = new ContextThemeWrapper(context, AppUtils.resolveResourceId(4, context));

                        sdThemeContext.setTheme(AppUtils.resolveResourceId(R.attr.spinnerTheme, context));
                        // The spinner is built from a themed wrapper context so that it takes the
                        // spinner theme attribute instead of the dialog's theme.
                        final Spinner spinner = new Spinner(sdThemeContext);
                        spinner.setId(R.id.change_book_spinner);
                        spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        spinner.setPadding(0, 0, 0, spacing);


                        // The spinner is always built and set up, even when it is not added to the
                        // layout, because MoveEntryListener receives it either way.
                        AppUtils.setupBookSpinner(spinner, vals, fragment.getActivity(), false, AppUtils.resolveColor(R.attr.colorText, context));

                        final LinearLayout row = new LinearLayout(context);
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        row.setGravity(Gravity.CENTER_VERTICAL);
                        row.setPadding(0, 0, 0, spacing);
                        final int color = AppUtils.resolveColor(R.attr.colorText, context);

                        ImageView view = new ImageView(context);
                        view.setPadding(spacing, 0, spacing, 0);
                        Drawable foreground = ContextCompat.getDrawable(context, R.drawable.ic_baseline_date_range_24);
                        row.addView(view);
                        // The calendar icon is tinted with the text colour before it is placed in
                        // the ImageView further down.
                        AppUtils.tintDrawable(foreground, color);

                        final TextView dateView = new TextView(context);
                        dateView.setId(R.id.change_date_tv);

                        // The date text starts as the fragment's current date.
                        // DatePickerClickListener later overwrites it with the picked day in
                        // yyyy-MM-dd form.
                        dateView.setText(DateUtils2.formatDate(fragment.date));
                        dateView.setTextColor(color);

                        row.addView(dateView);
                        view.setImageDrawable(foreground);

                        final Context context2 = context;
                        // One listener instance serves both the icon and the date text, so tapping
                        // either opens the same picker and updates the same TextView.
                        final DatePickerClickListener dpcl = new DatePickerClickListener(fragment, context2, dateView);
                        view.setOnClickListener(dpcl);
                        dateView.setOnClickListener(dpcl);

                        layout.addView(row);
                        if (showBooks) {
                            layout.addView(spinner);
                        }
                        layout.addView(checkBox);
                        layitem.addView(layout);
                        // MoveEntryListener receives the spinner, the date text and the checkbox,
                        // and acts on the dialog's state when OK is pressed. Cancel has no
                        // listener, so it only dismisses the dialog.
                        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(fragment.getActivity(), AppUtils.resolveResourceId(R.attr.otherAlertDialogTheme, fragment.getActivity())))
                                .setView(layitem)
                                .setPositiveButton(fragment.getString(R.string.ok), new MoveEntryListener(fragment, spinner, dateView, checkBox))
                                .setNegativeButton(fragment.getString(R.string.cancel), null).create();
                        // The dialog is stored on the fragment before it is shown, so the fragment
                        // keeps a reference to the open dialog.
                        fragment.alertDialog = dialog;

                        AppUtils.showDialog(fragment.getActivity(), fragment.alertDialog);

                    }
                } else if (item.getItemId() == R.id.menu_templates_delete) {
                    // headerVisible is set when the delete item is chosen, before the user
                    // confirms.
                    activity.headerVisible = true;
                    JournalFragment.logAnalyticsEvent(fragment, "MENU_JOURNAL_TEMPLATE_DELETE", fragment.name);

                    AlertDialog deleteDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, AppUtils.resolveResourceId(R.attr.otherAlertDialogTheme, context)))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.delete_confirmation)
                            .setMessage(fragment.getString(R.string.delete_templates_confirmation))
                            .setPositiveButton(fragment.getString(R.string.yes), new DeleteJournalListener(fragment, position))
                            .setNegativeButton(fragment.getString(R.string.no), null)
                            .create();
                    AppUtils.showDialog(context, deleteDialog);
                } else {
                    Logger.warn("no valid selection %s", item.getItemId());
                }
                // Every branch reports the item as handled, including unknown ids that are only
                // logged.
                return true;
            }


        });
        cardMenu.show();
    }
}
