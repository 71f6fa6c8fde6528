/*
 * Clears Glide's on-disk image cache and logs, rather than throws, any failure; CropResultCallback
 * runs it after a crop replaces a picture file.
 */
package mirario.diary.journal.activity.image;

import android.content.ContextWrapper;

import com.bumptech.glide.Glide;

import logging.Logger;

public final class ClearGlideCacheTask implements Runnable {

    public final ContextWrapper context;

    public ClearGlideCacheTask(ContextWrapper context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // Glide requires clearDiskCache to run off the main thread, which is why it is queued
            // as a Runnable.
            Glide.get(context).clearDiskCache();
        } catch (Exception e) {
            Logger.log("exception clearing glide cache after bg change");
        }
    }
}
