/*
 * Hosts an entry-editing fragment on a screen that moves in and out along the Z axis. onCreate
 * reads the date key "ee_d", the book id "ee_b" and a parcelable template from the launching
 * intent. It copies them onto the fragment, then installs the fragment under the tag "EDIT_FRAG".
 * Pressing back finishes with RESULT_OK and passes the "ee_d" extra back to the caller when one
 * was supplied.
 */
package mirario.diary.journal.activity.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Transition;
import android.view.Window;

import androidx.fragment.app.FragmentManager;

import app.crypto.AppUtils;
import app.crypto.FontManager;

import app.journal.TemplateWithInfo;

import com.google.android.material.transition.platform.MaterialSharedAxis;
import com.google.firebase.analytics.FirebaseAnalytics;

import mirario.diary.journal.R;
import mirario.diary.journal.common.BaseActivity;

import helper.ActivityHelper;

import ui.entryeditor.EditEntryFragment;

public class EditEntryActivity extends BaseActivity{
    public String entryKey;
    public EditEntryFragment editFragment;

    @Override
    public final void onBackPressed() {
        // Back always reports RESULT_OK, but the result intent carries "ee_d" only when the
        // launching intent had it.
        Intent returnIntent = new Intent();
        String date = getIntent().getStringExtra("ee_d");
        if (date != null) {
            returnIntent.putExtra("ee_d", date);
        }
        setResult(Activity.RESULT_OK, returnIntent);
        finishAfterTransition();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState){

        // Window features must be requested before content is set, so the transitions are
        // configured ahead of super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);

        getWindow().setAllowEnterTransitionOverlap(true);

        // The enter transition moves forward along Z, while the return transition below passes
        // false to move backward; both act only on the fragment_frame_outer view.
        Transition customTransition = new MaterialSharedAxis(MaterialSharedAxis.Z, true);
        customTransition.addTarget(R.id.fragment_frame_outer);

        getWindow().setEnterTransition(customTransition);

        Transition customReturnTransition = new MaterialSharedAxis(MaterialSharedAxis.Z, false);
        customReturnTransition.addTarget(R.id.fragment_frame_outer);
        getWindow().setReturnTransition(customReturnTransition);

        super.onCreate(savedInstanceState);
        ActivityHelper.applyTheme(this);
        FontManager fm = FontManager.getInstance(getApplicationContext());
        AppUtils.adjustFontScale(this, fm.fontSize);
        this.setContentView(R.layout.general_activity_layout);

        // Posting defers applyNavigationMode until the looper runs the task, which is after this
        // creation pass returns.
        new Handler().post(() -> applyNavigationMode(true));

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // After recreation the fragment manager may still hold the earlier fragment under this
        // tag, and that instance is reused instead of building a new one.
        editFragment = (EditEntryFragment) fragmentManager.findFragmentByTag("EDIT_FRAG");
        if (editFragment == null) {
            Bundle args = new Bundle();
            EditEntryFragment fragment = new EditEntryFragment();
            fragment.setArguments(args);
            editFragment = fragment;
        }
        Intent intent = this.getIntent();
        entryKey = intent.getStringExtra("ee_d");
        // A missing book id becomes -1.
        long id = intent.getLongExtra("ee_b",-1L);
        TemplateWithInfo templateWithInfo = intent.getParcelableExtra("templateWithInfo");


        {
            // These fields are set on every creation, including for a reused fragment, so the
            // fragment reflects the current intent.
            editFragment.entryDate = entryKey;
            editFragment.bookId = id;
            editFragment.sessionInfo = templateWithInfo;
        }

        AppUtils.replaceFragment(fragmentManager, editFragment, "EDIT_FRAG");

        //Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);

    }

    @Override
    public final void onStart(){
        super.onStart();
        // Runs on each start, so the background image is reapplied whenever the activity becomes
        // visible again.
        AppUtils.setWindowBackgroundImage(this, getWindow());
    }

    @Override
    public final void onPause(){
        super.onPause();
    }

    @Override
    public final void onUserInteraction(){
        super.onUserInteraction();
    }
}
