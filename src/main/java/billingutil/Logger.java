package billingutil;

import android.os.Bundle;

import timber.log.Timber;

/**
 * The billing calls' log, under the tag each call names, and the bundles they exchange with the
 * store besides.
 */
public final class Logger {

    private Logger() {
    }

    public static void info(String tag, String message) {
        Timber.tag(tag).i(message);
    }

    public static void warn(String tag, String message) {
        Timber.tag(tag).w(message);
    }

    public static void error(String tag, String message, Throwable t) {
        Timber.tag(tag).e(t, message);
    }

    /**
     * The extra parameters sent with a store call: the library version always, and whether
     * pending purchases are to be reported when the store takes extra parameters.
     */
    public static Bundle createExtraParams(boolean extraParamsSupported, boolean enablePendingPurchases, String libraryVersion) {
        Bundle bundle = new Bundle();
        bundle.putString("playBillingLibraryVersion", libraryVersion);
        if (extraParamsSupported && enablePendingPurchases) {
            bundle.putBoolean("enablePendingPurchases", true);
        }
        return bundle;
    }

    /**
     * The store's debug message from its answer, or "" when there is none.
     */
    public static String getDebugMessage(Bundle response, String tag) {
        if (response == null) {
            warn(tag, "Unexpected null bundle received!");
            return "";
        }
        Object message = response.get("DEBUG_MESSAGE");
        if (message == null) {
            return "";
        }
        if (!(message instanceof String)) {
            warn(tag, "Unexpected type for debug message: " + message.getClass().getName());
            return "";
        }
        return (String) message;
    }
}
