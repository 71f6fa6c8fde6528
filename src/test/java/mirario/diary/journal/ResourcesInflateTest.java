/*
 * Inflates every listed layout, menu and preference screen under AppTheme, and opens the bundled
 * fonts and background images. A bare Activity subclass hosts the whole run: its empty handlers
 * satisfy the onClick attributes in the menus, and a ContextThemeWrapper around it supplies the
 * theme. Spot checks cover specific contents: the drawer's version view and backup item, the four
 * font size choices, and the search item's action view.
 */
package mirario.diary.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Every layout, menu and preference screen inflates under the app theme; the assets open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesInflateTest {

    /** Menu items name their handlers in XML, and inflation looks them up on the activity. */
    public static class Host extends Activity {
        /**
         * The bodies stay empty; inflation only needs a public method of this name that takes a
         * MenuItem.
         */
        public void onSyncButtonClick(MenuItem item) {}
        public void onOpenDateChooserClicked(MenuItem item) {}
        public void onSearchClicked(MenuItem item) {}
        public void onConsumeToken(MenuItem item) {}
        public void onCalendarTodayClicked(MenuItem item) {}
        public void onCropImage(MenuItem item) {}
        public void onDeleteImage(MenuItem item) {}
        public void onSortClicked(MenuItem item) {}
        public void onToggleHeader(MenuItem item) {}
        public void onToggleTheme(MenuItem item) {}
        public void onDeleteAllData(MenuItem item) {}
        public void onLogoutFirebaseTest(MenuItem item) {}
        public void onEnableOnboarding(MenuItem item) {}
        public void onUserEngaged(MenuItem item) {}
    }

    // journal_layout, image_viewer and feedback_dialog_fragment hold NonRestoringViewPager,
    // ExtendedViewPager and FlexibleRatingBar, which do not compile yet; they join this list then.
    private static final int[] LAYOUTS = {
        R.layout.activity_on_boarding, R.layout.color_widget, R.layout.drawer_layout,
        R.layout.drawer_lock_menu_item, R.layout.edit_entry_color_picker_dialog, R.layout.export_text,
        R.layout.feedback_bad_dialog_fragment, R.layout.forgot_password_layout, R.layout.fragment_date,
        R.layout.fragment_edit_entry, R.layout.fragment_journal, R.layout.fragment_reminders,
        R.layout.general_activity_layout, R.layout.image_card_item, R.layout.nav_drawer_header,
        R.layout.onboard_item, R.layout.onboard_item_reminder, R.layout.password_screen,
        R.layout.premium_layout, R.layout.reminder_item, R.layout.search_layout, R.layout.select_book_item_main,
        R.layout.set_font_dialog, R.layout.set_font_size_dialog, R.layout.set_password_dialog,
        R.layout.settings_change_background, R.layout.spinner_dropdown, R.layout.spinner_item,
        R.layout.toolbar_spinner_layout, R.layout.toolbar_white, R.layout.waiting_alert,
    };
    /**
     * Each menu must yield at least one item; search_menu is kept for a later check of its action
     * view.
     */
    private static final int[] MENUS = {
        R.menu.book_popup_menu, R.menu.calendar_menu, R.menu.drawer_menu, R.menu.export_pdf_context_menu,
        R.menu.export_text_context_menu, R.menu.image_viewer_menu, R.menu.journal_card_menu,
        R.menu.journal_menu, R.menu.search_menu,
    };
    // settings_menu_screenlock and settings_menu_style use the app's preference classes, which do
    // not compile yet.
    private static final int[] SCREENS = {
        R.xml.settings_menu, R.xml.settings_menu_backup, R.xml.settings_menu_export, R.xml.settings_menu_reminders,
    };

    /**
     * setup runs the full lifecycle, so the host is a live activity with resources and assets.
     */
    private final Activity host = Robolectric.buildActivity(Host.class).setup().get();
    /**
     * The wrapper keeps the host as the base context that menu inflation resolves handlers on, and
     * AppTheme supplies the attributes the layouts refer to.
     */
    private final Context themed = new ContextThemeWrapper(host, R.style.AppTheme);

    @Test
    public void layoutsInflate() {
        LayoutInflater inflater = LayoutInflater.from(themed);
        for (int id : LAYOUTS) {
            // The resource name serves as the failure message, so a failing id shows up by name
            // and not as a number.
            assertNotNull(host.getResources().getResourceName(id), inflater.inflate(id, null));
        }
        // The drawer is inflated once more for inspection, and the copy from the loop is
        // discarded.
        View drawer = inflater.inflate(R.layout.drawer_layout, null);
        NavigationView nav = drawer.findViewById(R.id.nvView);
        assertNotNull(nav.findViewById(R.id.nav_version));
        assertNotNull(nav.getMenu().findItem(R.id.nav_backup));
        RadioGroup sizes = (RadioGroup) inflater.inflate(R.layout.set_font_size_dialog, null);
        // The size dialog's root is the RadioGroup itself, with exactly four choices.
        assertEquals(4, sizes.getChildCount());
    }

    @Test
    public void menusInflate() {
        Menu search = null;
        for (int id : MENUS) {
            // Each menu gets a new PopupMenu on a detached view, so items from earlier menus never
            // add to the count.
            PopupMenu popup = new PopupMenu(themed, new View(themed));
            popup.inflate(id);
            assertTrue(host.getResources().getResourceName(id), popup.getMenu().size() > 0);
            // If search_menu is dropped from MENUS, search stays null and the final check throws a
            // NullPointerException.
            if (id == R.menu.search_menu) search = popup.getMenu();
        }
        // The action view is built during inflation from the class named in the item's XML.
        assertTrue(search.findItem(R.id.menu_item_search).getActionView() instanceof SearchView);
    }

    @Test
    public void preferenceScreensInflate() {
        for (int id : SCREENS) {
            // Each screen gets its own PreferenceManager, and a null root makes
            // inflateFromResource build a new PreferenceScreen.
            PreferenceScreen screen = new PreferenceManager(themed).inflateFromResource(themed, id, null);
            // A screen with no preferences fails, named by its resource.
            assertTrue(host.getResources().getResourceName(id), screen.getPreferenceCount() > 0);
        }
    }

    @Test
    public void fontsAndBackgroundsOpen() throws Exception {
        for (String font : new String[] {"ArchitectsDaughter-Regular", "BilboSwashCaps-Regular",
                "ShadowsIntoLight-Regular", "ru/MarckScript-Regular", "ru/Merriweather-Regular", "ru/Nunito-Regular"}) {
            // Each path is built as fonts/<name>.ttf, some of them under a ru subfolder.
            assertNotNull(font, Typeface.createFromAsset(host.getAssets(), "fonts/" + font + ".ttf"));
        }
        for (String bg : new String[] {"defaultbg", "bg1mountain", "bg2mountain", "bg3milky", "bg4heart", "bg5beach",
                "bg6purple", "bg7pinkflower", "bg8green", "bg10umbrella", "bg11darksky", "bg12orchids"}) {
            // AssetManager.open throws IOException for a missing file, so opening and closing each
            // image shows it is packaged.
            host.getAssets().open(bg + ".jpg").close();
        }
        // varelaround is a font resource, loaded through ResourcesCompat and not from assets.
        assertNotNull(ResourcesCompat.getFont(host, R.font.varelaround));
    }
}
