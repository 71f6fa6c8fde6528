package app.assets;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * The application context and its assets, kept once for the PDF export's page rendering.
 */
public final class AssetCache {
    public static Context context;
    public static AssetManager assets;
}
