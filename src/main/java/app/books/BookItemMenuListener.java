/*
 * Shows a popup menu over a book cell and carries out the chosen action: delete asks for
 * confirmation and then hands the position to DeleteBookClickListener, edit passes the position
 * and book to the books fragment, and add-widget builds a launcher shortcut that opens
 * PasswordActivity for the book. The adapter's activity and book list, and the holder's adapter
 * position, are read when a menu item is clicked, not when the listener is built. Shortcut
 * creation takes one of two paths by SDK level. On Android 8 and later it draws an icon on a white
 * square and asks the launcher to pin it. Earlier versions send the legacy install-shortcut
 * broadcast with the plain book bitmap.
 */
package app.books;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.FragmentActivity;

import app.crypto.AppUtils;

import mirario.diary.journal.R;
import mirario.diary.journal.activity.books.BooksActivity;
import mirario.diary.journal.activity.password.PasswordActivity;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import app.journal.Book;
import app.journal.BookRef;

import logging.Logger;

import y9.BookIconDrawable;
import z9.BookLayer;

import java.util.UUID;

/** shows the popup menu for a book at position index */
public final class BookItemMenuListener implements View.OnClickListener {

    public BookItemMenuListener(BookListAdapter adapter, BookViewHolder holder, BookRef item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    public final BookListAdapter adapter;
    public final BookViewHolder holder;
    /**
     * The BookRef captured when the cell was bound; only the edit action uses it, while the widget
     * action looks the book up again by position.
     */
    public final BookRef item;

    @Override
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(adapter.activity, holder.container);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.book_popup_menu, popup.getMenu());
        // Delete is hidden when only one book remains, so the list is never emptied from this
        // menu.
        popup.getMenu().findItem(R.id.menu_img_delete).setVisible(adapter.books.size() != 1);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if(id == R.id.menu_img_delete) {
                    // The count is checked again at click time, because it can change between
                    // showing the menu and picking an item.
                    if(adapter.books.size() == 1) {
                        Logger.log("can't delete last book!");
                        return true;
                    }
                    BooksActivity activity = adapter.activity;
                    // Read at click time so that a cell moved by dragging passes its current
                    // index, not the one it had when bound.
                    int index = holder.getAdapterPosition();
                    BooksFragment f = activity.booksFragment;
                    FragmentActivity fragmentActivity = f.getActivity();
                    // The dialog is themed through the otherAlertDialogTheme attribute. The
                    // negative button has no listener, so it only dismisses the dialog. Deletion
                    // happens only through DeleteBookClickListener with the index captured here.
                    AppUtils.showDialog(fragmentActivity,
                            new AlertDialog.Builder(new ContextThemeWrapper(fragmentActivity,
                                    AppUtils.resolveThemeResId(R.attr.otherAlertDialogTheme, fragmentActivity)))
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(R.string.delete_confirmation)
                                    .setMessage(f.getString(R.string.delete_book_message))
                                    .setPositiveButton(f.getString(R.string.yes), new DeleteBookClickListener(f, index))
                                    .setNegativeButton(f.getString(R.string.no), null).create());

                } else if(id == R.id.menu_img_edit) {
                    BooksActivity activity = adapter.activity;
                    int index = holder.getAdapterPosition();
                    // The index reflects the current position, but the book comes from the BookRef
                    // captured at bind time.
                    Book book = BookItemMenuListener.this.item.book;
                    activity.booksFragment.editBook(index, book);

                } else if(id == R.id.menu_add_widget) {
                    BookListAdapter a = adapter;
                    BooksActivity activity = a.activity;
                    int index = holder.getAdapterPosition();

                    // The book is taken from the shared list at the current position, so after a
                    // reorder it is the book now shown in this cell.
                    Book b = a.books.get(index).book;
                    if(b == null) {
                        Logger.log("create shortcut, no book selected");
                        return true;
                    }

                    Intent shortcutIntent = new Intent(activity, PasswordActivity.class);
                    // NEW_TASK lets the intent start from the launcher, outside any task of this
                    // app; CLEAR_TOP removes activities above an existing PasswordActivity.
                    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Launcher shortcut intents must carry an action, so VIEW is set here.
                    shortcutIntent.setAction(Intent.ACTION_VIEW);

                    // random value so that every shortcut intent differs
                    shortcutIntent.putExtra("r", UUID.randomUUID().toString());

                    // book ID
                    Long bookId = b.id;
                    // Same extra key that BookOpenListener uses to pass the book id to
                    // JournalScreenActivity.
                    shortcutIntent.putExtra("e_bid", bookId);

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        //*****************************************************************************************************
                        //Adaptive Icons for devices greater or equal than Android 8

                        // create book
                        BookIconDrawable bookIconDrawableBg =
                                new BookIconDrawable(activity, R.drawable.ic_shortcut_book);

                        // The named layers of the shortcut drawable are recolored: the main layer
                        // gets the book color, and the binding and bottom layers get variants from
                        // AppUtils.brightenColor with factors 0.5 and 0.8.
                        BookLayer leftLayer = bookIconDrawableBg.getLayer("left_binding");
                        BookLayer bottomLayer = bookIconDrawableBg.getLayer("book_bottom");
                        BookLayer mainLayer = bookIconDrawableBg.getLayer("book_main");

                        Integer color = b.getColorInt();
                        int colorLeft = AppUtils.brightenColor(color, 0.5f);
                        int colorBottom = AppUtils.brightenColor(color, 0.8f);

                        mainLayer.setColor(color);
                        leftLayer.setColor(colorLeft);
                        bottomLayer.setColor(colorBottom);

                        // book to Bitmap
                        Bitmap bitmap = Bitmap.createBitmap(bookIconDrawableBg.getIntrinsicWidth(), bookIconDrawableBg.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas((bitmap));
                        // Bounds must be set before drawing; a drawable's default bounds are
                        // empty, so it would draw nothing into the bitmap.
                        bookIconDrawableBg.setBounds(0 ,0, canvas.getWidth(), canvas.getHeight());
                        bookIconDrawableBg.draw(canvas);

                        // center the book on a white square
                        int size = activity.getResources().getDimensionPixelSize(
                                R.dimen.adaptive_icon_drawable_dimen);
                        // The book bitmap is centered on a white square sized by
                        // adaptive_icon_drawable_dimen. For example, a 108 px square and a 72 px
                        // book give left = 54 - 36 = 18. A book larger than the square gives
                        // negative offsets, and its edges are cut off.
                        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                        Canvas drawableCanvas = new Canvas(output);
                        drawableCanvas.drawColor(Color.WHITE);

                        Paint paint = new Paint();
                        float left = (drawableCanvas.getWidth() / 2f) - (bitmap.getWidth() / 2f);
                        float top = (drawableCanvas.getHeight() / 2f) - (bitmap.getHeight() / 2f);

                        drawableCanvas.drawBitmap(bitmap, left, top, paint);

                        //*************************************************************************************************
                        //pin the launcher shortcut
                        String shortcutText = b.name;
                        // Only launchers that accept pin requests get a shortcut here; otherwise
                        // this branch creates none.
                        if (ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {

                            IconCompat icon;
                            // This branch already requires Android 8 or later, so the adaptive
                            // bitmap is the icon used.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                icon = IconCompat.createWithAdaptiveBitmap(output);
                            } else {
                                icon = IconCompat.createWithBitmap(output);
                            }

                            // A fresh random id each time, so every request pins a new shortcut
                            // rather than updating an earlier one for the same book.
                            String shortcutId = UUID.randomUUID().toString();
                            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(activity, shortcutId)
                                    .setShortLabel(shortcutText)
                                    .setLongLabel(shortcutText)
                                    .setIcon(icon)
                                    .setIntents(new Intent[] { shortcutIntent })
                                    .build();
                            // The checks run after building; an empty book name throws
                            // IllegalArgumentException out of the menu click handler.
                            if (TextUtils.isEmpty(shortcutText)) {
                                throw new IllegalArgumentException("Shortcut must have a non-empty label");
                            }
                            if (shortcut.getIntents() == null || shortcut.getIntents().length == 0) {
                                throw new IllegalArgumentException("Shortcut must have an intent");
                            }
                            // No callback is passed, so the code is never told whether the user
                            // accepted the pin.
                            ShortcutManagerCompat.requestPinShortcut(activity, shortcut, null);
                        }

                        // home screen on Android 7.1 or lower
                        int sdk = Build.VERSION.SDK_INT;
                        if( sdk <= Build.VERSION_CODES.N_MR1) {
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(startMain);
                        }

                        //*****************************************************************************************************
                        //Launcher broadcast for devices less than Android 8
                    } else {

                        // create book
                        BookIconDrawable bookIconDrawableBg =
                                new BookIconDrawable(activity, R.drawable.ic_shortcut_book_preoreo);

                        // The pre-Android 8 path uses its own drawable and the same recoloring,
                        // but adds no white square; the bitmap keeps the drawable's intrinsic
                        // size.
                        BookLayer leftLayer = bookIconDrawableBg.getLayer("left_binding");
                        BookLayer bottomLayer = bookIconDrawableBg.getLayer("book_bottom");
                        BookLayer mainLayer = bookIconDrawableBg.getLayer("book_main");

                        Integer color = b.getColorInt();
                        int colorLeft = AppUtils.brightenColor(color, 0.5f);
                        int colorBottom = AppUtils.brightenColor(color, 0.8f);

                        mainLayer.setColor(color);
                        leftLayer.setColor(colorLeft);
                        bottomLayer.setColor(colorBottom);

                        // book to Bitmap
                        Bitmap bitmap = Bitmap.createBitmap(bookIconDrawableBg.getIntrinsicWidth(), bookIconDrawableBg.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas((bitmap));
                        bookIconDrawableBg.setBounds(0 ,0, canvas.getWidth(), canvas.getHeight());
                        bookIconDrawableBg.draw(canvas);

                        // create intent
                        Intent shortcutBroadcastIntent = new Intent();
                        // The legacy broadcast carries the launch intent, the book name as the
                        // label and the bitmap as the icon; only launchers that handle this action
                        // create the shortcut.
                        shortcutBroadcastIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                        shortcutBroadcastIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, b.name);
                        shortcutBroadcastIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
                        shortcutBroadcastIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                        activity.sendBroadcast(shortcutBroadcastIntent);
                    }
                }
                // True is returned for every item, including unrecognized ids, so each click
                // counts as handled.
                return true;
            }
        });
        popup.show();
    }
}
