/*
 * Runnable that clears Glide's disk cache and logs instead of throwing if that fails. Glide
 * requires clearDiskCache to run off the main thread.
 */
package mirario.diary.journal.activity.settings.submenus;

import android.content.ContextWrapper;

import com.bumptech.glide.Glide;

import logging.Logger;

public final class GlideCacheClearer implements Runnable {
    public final ContextWrapper context;
    public GlideCacheClearer(ContextWrapper contextWrapper) {
        context = contextWrapper;
    }

    @Override
    public final void run() {
        try {
            Glide.get(context).clearDiskCache();
        } catch (Exception ex) {
            // The exception itself is not logged, only a fixed message.
            Logger.e("exception clearing glide cache after bg change");
        }
    }
}
