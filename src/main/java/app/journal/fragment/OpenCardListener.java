/*
 * Opens a tapped card in the activity and logs an analytics event first.
 */
package app.journal.fragment;

import android.view.View;

import com.google.android.material.card.MaterialCardView;

import app.crypto.AppUtils;

public final class OpenCardListener implements View.OnClickListener {
    public final JournalFragment fragment;
    public final MaterialCardView cardView;

    public OpenCardListener(JournalFragment parent, MaterialCardView cardView) {
        this.fragment = parent;
        this.cardView = cardView;
    }

    @Override
    public final void onClick(View v) {
        // The event is logged before the card opens, so it is recorded even if opening fails.
        AppUtils.logEvent(fragment.analytics, "sc_card");
        AppUtils.openCard(fragment.getActivity(), cardView);
    }
}
