/*
 * Starts the app under Robolectric the way a launcher would and reports where it lands. main runs
 * the nested Start test through JUnitCore and turns its outcome into the process exit code. The
 * test finds the app's launcher activity and builds it. It keeps following the last activity each
 * screen starts, up to five screens. Then it prints the visible texts of the final window and
 * draws that window into a PNG file.
 */
package mirario.diary.journal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, as a launcher would: the Application from the manifest, then the
 * launcher activity and each activity it forwards to. Prints what the last screen shows and writes a
 * screenshot of it. Run with: mvn -q test-compile exec:java
 */
public class StartApp {

    /**
     * Each failure's exception is printed together with its stack trace. The exit code is 0 only
     * when the test passed, and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("The start stops: " + failure.getException());
            failure.getException().printStackTrace(System.out);
        }
        // Robolectric, WorkManager and Glide leave threads that would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode renders draws into real pixels, which the screenshot at the end of
     * start() needs.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {

        @Test
        public void start() throws Exception {
            System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
            // Limiting the launcher intent to the app's own package makes queryIntentActivities
            // answer only this app's launcher activities. The first one is taken, and an empty
            // answer makes get(0) throw.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launch, 0);
            // setClassName makes the intent explicit, so getComponent() is set on the first pass
            // of the loop.
            Intent intent = launch.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name);
            Activity activity = null;
            // Each pass builds one activity and takes it through setup. It idles the main looper
            // so that posted work can start the next screen. The loop ends when nothing explicit
            // is asked for, or after five screens.
            for (int hop = 0; intent != null && hop < 5; hop++) {
                System.out.println("Activity: " + intent.getComponent().getClassName());
                // asSubclass throws ClassCastException when the named class is not an Activity.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                activity = controller.get();
                // Running the pending main-looper tasks lets a screen that starts its successor
                // from a posted task do so before the started intents are read.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                // The screen a start lands on is the last one asked for.
                intent = null;
                // Every started intent is drained, and only the last one is kept. For example, if
                // a screen starts A and then B, the next pass builds B.
                for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    intent = next;
                }
                // An intent with no component names no class that could be built here, so it is
                // printed and the loop stops.
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("It asks for: " + intent);
                    intent = null;
                }
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("The screen shows:");
            printTexts(root);
            // Views report zero size until they are measured and laid out. Without these steps
            // nothing would be drawn into the 1080 x 1920 bitmap.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("user.dir"), "target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
        }

        /**
         * Walks the view tree depth first. It prints each non-empty TextView text, which includes
         * buttons and edit fields because they are TextViews. A view that is not shown is skipped
         * together with its whole subtree.
         */
        private static void printTexts(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
