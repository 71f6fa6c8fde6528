/*
 * Hosts the books list: sets up vertical shared-axis enter and return transitions on the window,
 * applies the theme and font scale, then shows a BooksFragment under a fixed tag so a recreated
 * activity reuses the existing fragment.
 */
package mirario.diary.journal.activity.books;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import androidx.fragment.app.FragmentManager;

import app.books.BooksFragment;

import com.google.android.material.transition.platform.MaterialSharedAxis;
import com.google.firebase.analytics.FirebaseAnalytics;

import mirario.diary.journal.R;
import mirario.diary.journal.common.BaseActivity;

import helper.ActivityHelper;

import app.crypto.AppUtils;
import app.crypto.FontManager;

public class BooksActivity extends BaseActivity {

    public BooksFragment booksFragment;



    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        // Window transition setup comes before super.onCreate and setContentView, since
        // requestFeature must precede any content being added.
        getWindow().setAllowEnterTransitionOverlap(true);

        // request activity transitions
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);

        // Enter moves forward along Y and return moves backward, both limited to the outer
        // fragment frame.
        final MaterialSharedAxis sharedAxis1 = new MaterialSharedAxis(MaterialSharedAxis.Y, true);
        sharedAxis1.addTarget(R.id.fragment_frame_outer);
        getWindow().setEnterTransition(sharedAxis1);

        final MaterialSharedAxis sharedAxis2 = new MaterialSharedAxis(MaterialSharedAxis.Y, false);
        sharedAxis2.addTarget(R.id.fragment_frame_outer);
        getWindow().setReturnTransition(sharedAxis2);

        super.onCreate(savedInstanceState);

        // apply themes here
        ActivityHelper.applyTheme(this);

        AppUtils.adjustFontScale(
                this,
                FontManager.getInstance(getApplicationContext()).fontSize
        );

        setContentView(R.layout.general_activity_layout);

        // restyle the navigation bar
        new Handler().post(
                new Runnable() {
                    @Override
                    public final void run() {
                        applyNavigationMode(true);
                    }
                }
        );


        final FragmentManager fragmentManager = getSupportFragmentManager();
        // restore the books fragment if it already exists
        booksFragment = (BooksFragment) fragmentManager.findFragmentByTag("BOOKS_FRAG");
        if (booksFragment == null) {
            final Bundle arguments = new Bundle();
            final BooksFragment fragment = new BooksFragment();
            fragment.setArguments(arguments);
            booksFragment = fragment;
        }

        // Using the same tag on every replace is what lets findFragmentByTag recover the fragment
        // after recreation.
        AppUtils.replaceFragment(fragmentManager, booksFragment, "BOOKS_FRAG");

        // log firebase events
        FirebaseAnalytics.getInstance(this);

    }

    @Override
    public final void onStart() {
        super.onStart();

        // set the background image
        AppUtils.setWindowBackgroundImage(this, getWindow());
    }

    /**
     * finishAfterTransition plays the return transition set in onCreate before closing.
     */
    @Override
    public final void onBackPressed() {
        // exit the activity
        finishAfterTransition();
    }

    @Override
    public final void onPause() {
        super.onPause();

    }

}
