/*
 * Full-screen host for the PasswordFragment. onCreate applies the FontManager font size, sets
 * fullscreen and no-limits window flags, inflates the general layout and puts the fragment in
 * place under the tag PASSWORD_FRAG, reusing the instance the fragment manager already holds after
 * recreation. Back leaves the app for the home screen instead of finishing this activity.
 */
package mirario.diary.journal.activity.password;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import mirario.diary.journal.R;

import helper.ActivityHelper;

import logging.Logger;

import norvodex.PasswordFragment;

import app.crypto.AppUtils;
import app.crypto.FontManager;

public class PasswordActivity extends AppCompatActivity {
    public PasswordFragment passwordFragment;

    @Override
    public final void onBackPressed() {
        // Back opens the home screen instead of finishing, so the lock stays in place underneath.
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        FontManager fontManager;
        super.onCreate(bundle);
        ActivityHelper.prepare(this);
        try {
            // FontManager may return null, in which case the default font scale stays; any
            // exception in this block is logged and onCreate continues.
            fontManager = FontManager.getInstance(getApplicationContext());
            if (fontManager != null) {
                AppUtils.adjustFontScale(this, fontManager.fontSize);
            }
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } catch (Exception e) {
            Logger.logException(e, "exception in");
        }
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen bounds.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.general_activity_layout);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Looking up by tag first keeps the fragment the manager restored after a configuration
        // change instead of creating a second one.
        this.passwordFragment = (PasswordFragment) supportFragmentManager.findFragmentByTag("PASSWORD_FRAG");
        if (this.passwordFragment == null) {
            this.passwordFragment = new PasswordFragment();
        }
        // Lookup and replace use the same tag, so a later recreation finds this instance.
        AppUtils.replaceFragment(supportFragmentManager, this.passwordFragment, "PASSWORD_FRAG");
        FirebaseAnalytics.getInstance(this);
        // Creates and immediately destroys a throwaway WebView; failures are ignored.
        try {
            WebView webView = new WebView(this);
            webView.destroy();
        } catch (Exception ignored) {
        }
    }
}
