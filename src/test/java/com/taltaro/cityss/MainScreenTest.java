/*
 * Robolectric tests of the main activity's frame. They cover first-run help and the greeting, the
 * drawer, toolbar and bottom bar, section navigation and the back stack, the language dialog, the
 * mode-change dialog on the title, and the share links across a rotation. Each test starts the app
 * through TestApp, and the API is stopped afterwards. Three helpers read the fragment in the frame
 * container, force a draw so the drawer's slide advances, and tell whether a bottom item's
 * highlight circle is visible.
 */
package com.taltaro.cityss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.taltaro.cityss.actividades.ciudad.ActivityCiudad;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.actividades.tutorial.ActivityAyuda;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.language.LocaleHelper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ActivityMain main;

    @After
    public void stopApi() throws Exception {
        TestApp.stop();
    }

    private Fragment shown() {
        // The frame container holds the one section fragment currently shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    /** The drawer slides as it is drawn. */
    private static boolean drawn(View view) {
        // Draws into a throwaway bitmap of the view's size and returns true, so it can be chained
        // with && inside idleUntil conditions.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    private boolean highlighted(int item) {
        // A bottom item counts as highlighted when its circle view is visible.
        return main.findViewById(item).findViewById(R.id.viewCircleBottomIcon).getVisibility() == View.VISIBLE;
    }

    @Test
    public void firstRunOpensHelpThenLaterRunsGreetWithDrawerToolbarAndBottomBar() throws Exception {
        // The first launch goes from the launcher to main, and main opens help because help has
        // not been shown yet.
        main = TestApp.next(TestApp.launch(TestApp.SAMPLE), ActivityMain.class);
        ActivityAyuda help = TestApp.next(main, ActivityAyuda.class);
        help.findViewById(R.id.ayuda_cerrar).performClick();
        // Closing help must both finish it and record in preferences that it was shown.
        assertTrue(help.isFinishing() && MyApplication.appState.preferences.isHelpShown());

        // The next start no longer opens help; it greets with a toast, and home highlights the
        // history item.
        main = TestApp.start("en");
        assertEquals("Welcome to Sample City", ShadowToast.getTextOfLatestToast());
        NavigationView navigation = main.findViewById(R.id.navigationView);
        assertEquals("Sample City", ((TextView) navigation.getHeaderView(0).findViewById(R.id.textHeaderDrawer)).getText().toString());
        assertEquals("Language: English", navigation.getMenu().findItem(R.id.lang).getTitle().toString());
        assertEquals("Sample City", TestApp.title(main));
        assertEquals(View.GONE, main.findViewById(R.id.toolbar_back_button).getVisibility());
        assertEquals("Schedules", ((TextView) main.findViewById(R.id.menu_schedules).findViewById(R.id.textBottomNavigationVertical)).getText().toString());
        assertTrue(highlighted(R.id.menu_history) && !highlighted(R.id.menu_schedules));
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // The menu button toggles the drawer; each wait keeps drawing until the slide reaches the
        // open or closed state.
        TestApp.tap(main, R.id.toolbar_menu_options);
        TestApp.idleUntil(() -> drawn(main.getWindow().getDecorView()) && drawer.isDrawerOpen(GravityCompat.START));
        TestApp.tap(main, R.id.toolbar_menu_options);
        TestApp.idleUntil(() -> drawn(main.getWindow().getDecorView()) && !drawer.isDrawerOpen(GravityCompat.START));

        ViewGroup root = main.findViewById(R.id.activity_main_root);
        // The hint is the root's last child: visible on home, and hidden by a click.
        View hint = root.getChildAt(root.getChildCount() - 1);
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void bottomBarShowsSectionsAndIgnoresTheHighlightedItem() throws Exception {
        main = TestApp.start("en");
        // Any section other than home shows the back button, hides the menu word and disables the
        // title.
        TestApp.tap(main, R.id.menu_schedules);
        Fragment schedules = shown();
        assertEquals("Schedules", TestApp.title(main));
        assertTrue(highlighted(R.id.menu_schedules) && !highlighted(R.id.menu_history));
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar_back_button).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.toolbar_menu_word).getVisibility());
        assertFalse(main.findViewById(R.id.toolbar_title).isEnabled());
        // Tapping the already highlighted item must keep the same fragment instance.
        TestApp.tap(main, R.id.menu_schedules);
        assertEquals(schedules, shown());

        // Clearing the highlight must leave the item's label visible.
        main.highlightBottomItem(0);
        assertFalse(highlighted(R.id.menu_schedules));
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_schedules).findViewById(R.id.textBottomNavigationVertical).getVisibility());
    }

    @Test
    public void drawerItemsOpenSectionsAndAnAlreadySelectedOneIsIgnored() throws Exception {
        main = TestApp.start("en");
        TestApp.drawer(main, R.id.contactoTransito);
        Fragment contact = shown();
        assertEquals("Contact", TestApp.title(main));
        // Selecting the same drawer item again keeps the fragment. Help starts its own activity,
        // and mode change finishes main and starts the city activity.
        TestApp.drawer(main, R.id.contactoTransito);
        assertEquals(contact, shown());
        TestApp.drawer(main, R.id.ayuda);
        assertEquals(ActivityAyuda.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TestApp.drawer(main, R.id.cambioModo);
        assertTrue(main.isFinishing());
        assertEquals(ActivityCiudad.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backPopsSectionsToHomeThenLeaves() throws Exception {
        main = TestApp.start("en");
        // Experiences, then the first row's detail, gives two back-stack entries.
        TestApp.tap(main, R.id.menu_experiences);
        ((ListView) shown().getView()).performItemClick(null, 0, 0);
        TestApp.idle();
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());

        // A volume key is not consumed. DEL is consumed but pops nothing, so the count stays at 2.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());

        // Each back pops one entry and returns to the title and highlight of that section. The
        // third back, with an empty stack, finishes main.
        back();
        assertEquals("Experiences", TestApp.title(main));
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        back();
        assertEquals("Sample City", TestApp.title(main));
        assertTrue(highlighted(R.id.menu_history));
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    private void back() {
        // Sends both the down and the up event, as a real key press does, then idles so the pop
        // completes.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestApp.idle();
    }

    @Test
    public void languagePickRecreatesMainInItAndCloseChangesNothing() throws Exception {
        // Started with no language, so the current language is the empty string.
        main = TestApp.start();
        TestApp.drawer(main, R.id.lang);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("IdiomaDialogFragment");
        ((android.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("IdiomaDialogFragment"));
        assertEquals("", LocaleHelper.getCurrentLanguage());

        TestApp.drawer(main, R.id.lang);
        dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("IdiomaDialogFragment");
        ListView languages = dialog.getDialog().findViewById(R.id.listview);
        // Three languages are offered; the one at position 2 is Spanish, going by the checks
        // below.
        assertEquals(3, languages.getAdapter().getCount());
        languages.performItemClick(null, 2, 2);
        // A pick recreates the activity, so the test waits until the static instance is a new one.
        TestApp.idleUntil(() -> ActivityMain.getInstance() != main);
        main = ActivityMain.getInstance();
        // The code is saved under "language" in the default preferences, and every text checked
        // below comes out in Spanish.
        assertEquals("es", PreferenceManager.getDefaultSharedPreferences(main).getString("language", ""));
        assertEquals("Ciudad de Muestra", TestApp.title(main));
        assertEquals("Idioma: Español", ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().findItem(R.id.lang).getTitle().toString());
        assertEquals("Menú", ((TextView) main.findViewById(R.id.toolbar_menu_word)).getText().toString());
        assertEquals("Horarios", ((TextView) main.findViewById(R.id.menu_schedules).findViewById(R.id.textBottomNavigationVertical)).getText().toString());
    }

    @Test
    public void titleTapOnHomeAsksToChangeModeAndOkDownloadsAgain() throws Exception {
        main = TestApp.start("en");
        // The title is enabled only on home.
        assertTrue(main.findViewById(R.id.toolbar_title).isEnabled());
        TestApp.tap(main, R.id.toolbar_title);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertFalse(main.isFinishing());
        TestApp.tap(main, R.id.toolbar_title);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertTrue(main.isFinishing());
        // Clearing the recorded requests lets the count cover only the new run through the city
        // activity back to main, which makes three requests.
        TestApp.api.requests.clear();
        TestApp.next(TestApp.next(main, ActivityCiudad.class), ActivityMain.class);
        assertEquals(3, TestApp.api.requests.size());
    }

    @Test
    public void shareRowsOpenTheCityLinksAlsoAfterARotation() throws Exception {
        main = TestApp.start("en");
        TestApp.drawer(main, R.id.misRedesSociales);
        assertEquals("Social networks", TestApp.title(main));
        int[] rows = {R.id.share_row1, R.id.share_row2, R.id.share_row3, R.id.share_row4};
        // Row i is expected to open links[i] through an ACTION_VIEW intent.
        String[] links = {"https://example.org/", "https://example.org/facebook", "https://example.org/twitter", "https://example.org/instagram"};
        for (int i = 0; i < rows.length; i++) {
            shown().getView().findViewById(rows[i]).performClick();
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(links[i], view.getDataString());
        }
        Fragment share = shown();
        View row = share.getView().findViewById(R.id.share_row4);
        Configuration landscape = new Configuration(main.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A landscape change keeps the same activity and fragment but rebuilds the fragment's
        // view. The new row must still open its link.
        TestApp.controller.configurationChange(landscape);
        assertTrue(ActivityMain.getInstance() == main && shown() == share && !main.isFinishing());
        View rebound = share.getView().findViewById(R.id.share_row4);
        assertTrue(rebound != row);
        rebound.performClick();
        assertEquals(links[3], shadowOf(main).getNextStartedActivity().getDataString());
    }
}
