/*
 * Turns the fragment's current page into a JPEG and offers it through the system share chooser.
 * The scroll view is captured as a bitmap while the first card is restyled for the image, and the
 * card is put back afterwards. The bitmap is written into temp_files under the app's files
 * directory and shared through a FileProvider URI. The subject is built from the entries' template
 * names and the page date. Afterwards the fragment's entry observer is reattached if nothing is
 * observing.
 */
package app.journal.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.crypto.AppUtils;
import app.crypto.Callback;
import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.R;
import logging.Logger;
import widget.CardItemView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Callback after entry has been loaded for sharing.
 * Captures the diary entry layout as an image and launches a share intent.
 */
public final class ShareEntryCallback implements Callback {

    public final JournalFragment fragment;

    public ShareEntryCallback(JournalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Object o) {
        fragment.prepareForCapture();
        Context appContext = fragment.getContext();

        ArrayList<CardItemView> cards = (ArrayList<CardItemView>) fragment.collectCards(fragment.scrollView);

        // collectCards must return at least one card, since the first one is read without a check.
        final CardItemView firstCard = cards.get(0);
        ImageView bookImage = firstCard.findViewById(R.id.menu_card_template);
        // For the capture the template image is hidden and the card takes the theme's card
        // background color; both, and the first child's background, are restored right after the
        // bitmap is taken.
        bookImage.setVisibility(View.INVISIBLE);
        int cardBackgroundColor = AppUtils.resolveThemeColor(R.attr.colorCardBackground, appContext);
        int paddingLeft = firstCard.getPaddingLeft();
        int paddingTop = firstCard.getPaddingTop();
        int paddingRight = firstCard.getPaddingRight();
        int paddingBottom = firstCard.getPaddingBottom();
        Drawable backgroundDrawable = firstCard.getChildAt(0).getBackground();
        ColorStateList currentCardColor = firstCard.getCardBackgroundColor();
        firstCard.setCardBackgroundColor(cardBackgroundColor);
        Bitmap bitmap = AppUtils.captureViewBitmap(fragment.scrollView);
        bookImage.setVisibility(View.VISIBLE);
        firstCard.setCardBackgroundColor(currentCardColor);
        firstCard.getChildAt(0).setBackground(backgroundDrawable);

        File file;
        try {
            File directory = new File(fragment.getContext().getFilesDir(), "temp_files");
            // The file name depends only on fragment.name, so a later share with the same name
            // deletes and replaces the previous image.
            file = new File(directory, "dailydiary_" + fragment.name + ".jpg");
            file.getParentFile().mkdirs();
            if (file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            }
        } catch (IOException e) {
            Logger.error(e, "Exception while creating image file");
            bookImage.setVisibility(View.VISIBLE);
            Toast.makeText(fragment.getContext(), R.string.exception_create_image, 0).show();
            return;
        }

        Uri fUri = FileProvider.getUriForFile(fragment.getContext(), "mirario.diary.journal.fileprovider", file);
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("image/jpg");
        shareIntent.addFlags(1);
        shareIntent.addFlags(2);
        shareIntent.putExtra("android.intent.extra.STREAM", fUri);

        // Every activity that can handle the intent is granted access to the URI, since the
        // chooser may hand it to any of them.
        for (ResolveInfo resolveInfo : fragment.getContext().getPackageManager().queryIntentActivities(shareIntent, 65536)) {
            fragment.getContext().grantUriPermission(resolveInfo.activityInfo.packageName, fUri, 3);
        }

        // Locale.US keeps English day and month names whatever the device language; with templates
        // named Morning and Evening the subject reads "Morning, Evening - " followed by the
        // formatted day.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.US);
        String datepart = sdf.format(fragment.date);
        StringBuilder sb = new StringBuilder();
        for (int x = 0; x < fragment.entries.size(); x++) {
            sb.append(fragment.entries.get(x).template.name);
            if (x != fragment.entries.size() - 1) sb.append(", ");
        }
        shareIntent.putExtra("android.intent.extra.SUBJECT", sb.toString() + " - " + datepart);
        Intent fShare = Intent.createChooser(shareIntent, fragment.getString(R.string.menu_share));
        fragment.startActivity(fShare);
        DiaryApplication.skipLifecycleActions = true;

        // The hasObservers check keeps entryObserver from being registered a second time.
        if (!fragment.entryLiveData.hasObservers()) {
            fragment.entryLiveData.observe(fragment, fragment.entryObserver);
        }
    }
}
