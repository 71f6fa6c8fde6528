package app.billing.task;

import android.content.Context;

import billingutil.BillingService;

/**
 * The app's connection to the store's billing service, and what the calls over it send along.
 */
public final class BillingConnection {

    /**
     * Where purchase updates go.
     */
    public static final class Broadcasts {
        public final BroadcastManager manager;

        public Broadcasts(BroadcastManager manager) {
            this.manager = manager;
        }
    }

    public final Context context;
    public final BillingService service;
    public final Broadcasts broadcasts;
    // true when the store takes the extra parameters bundle
    public final boolean extraParamsSupported;
    // true when pending purchases are to be reported
    public final boolean extraOption;
    public final String libraryVersion;

    public BillingConnection(Context context, BillingService service, Broadcasts broadcasts, boolean extraParamsSupported,
            boolean extraOption, String libraryVersion) {
        this.context = context;
        this.service = service;
        this.broadcasts = broadcasts;
        this.extraParamsSupported = extraParamsSupported;
        this.extraOption = extraOption;
        this.libraryVersion = libraryVersion;
    }
}
