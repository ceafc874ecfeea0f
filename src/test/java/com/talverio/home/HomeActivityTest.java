/*
 * Drives the signed-in home screen through Robolectric against the local server that TestSupport
 * starts before each test, checking what each tab, toolbar item and drawer item shows or starts.
 * Every test first stores a session with TestSupport.signIn or SessionManager, and each home()
 * call builds a new HomeActivity that reads that stored session, so a later call sees what an
 * earlier screen saved or cleared. The opened helper turns whatever an action starts into one
 * comparable string. The last two tests rely on the profile check and the promo popup, which run
 * as the screen comes up.
 */
package com.talverio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.talverio.R;
import com.talverio.TestSupport;
import com.talverio.activities.CartActivity;
import com.talverio.activities.HomeActivity;
import com.talverio.activities.MyAddressChoose;
import com.talverio.activities.NewUsersOrdersHistory;
import com.talverio.activities.NewUsersOrdersHistoryOrder;
import com.talverio.activities.NotificationActivity;
import com.talverio.activities.SubCategory;
import com.talverio.activities.UserOrdersHistory;
import com.talverio.authentication.About_us;
import com.talverio.authentication.ActivityChangePass;
import com.talverio.authentication.CancelationPolicy;
import com.talverio.authentication.EditProfileActivity;
import com.talverio.authentication.LoginMobileVerify;
import com.talverio.authentication.PrivacyPolicy;
import com.talverio.fragments.FragmentEnquiry;
import com.talverio.fragments.FragmentHome;
import com.talverio.fragments.FragmentNew;
import com.talverio.fragments.FragmentNewsFeed;
import com.talverio.fragments.FragmentOffers;
import com.talverio.helpers.SessionManager;
import com.talverio.url.URLS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** The home screen of a signed-in user: tabs, menus, drawer, the profile check and the promo popup. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void server() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Runs the activity through create, start, resume and visible, so the screen is fully up when
     * it is returned.
     */
    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The first screen or intent the action starts, after dropping those started before it. */
    private static String opened(Runnable action) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The queue was emptied just above, so the next entry is the first thing this action
        // started; if it started nothing, next is null and the test errors on the following line.
        action.run();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An explicit intent is reduced to its target class name, which the tests compare with
        // Class.getName().
        if (next.getComponent() != null) return next.getComponent().getClassName();
        // For an implicit intent the string is its action, a space, and then either the EXTRA_TEXT
        // of a wrapped inner intent or the data URI, so a share chooser gives the chooser action
        // followed by the shared text.
        Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
        return next.getAction() + " " + (inner == null ? next.getDataString() : inner.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tabsSwitchFragmentsMenuOpensCartAndNotificationsAndBackAsksToExit() {
        TestSupport.signIn("9876543210", "arun123");
        HomeActivity home = home();
        View bar = home.findViewById(R.id.bottom);
        // tabs and shown are matched by index, and the home tab is clicked last so the container
        // ends on FragmentHome.
        int[] tabs = {R.id.enquiry, R.id.action_news, R.id.action_offers, R.id.action_newarrivals, R.id.action_home};
        Class<?>[] shown = {FragmentEnquiry.class, FragmentNewsFeed.class, FragmentOffers.class, FragmentNew.class, FragmentHome.class};
        for (int i = 0; i < tabs.length; i++) {
            bar.findViewById(tabs[i]).performClick();
            // Idling the main looper lets the pending fragment transaction commit before the
            // container is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown[i], home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
        }
        assertEquals(CartActivity.class.getName(), opened(() -> shadowOf(home).clickMenuItem(R.id.cart)));
        assertEquals(NotificationActivity.class.getName(), opened(() -> shadowOf(home).clickMenuItem(R.id.notify)));
        // The chat item opens a plain view intent, so opened reports its action and URL.
        assertEquals(Intent.ACTION_VIEW + " https://api.whatsapp.com/send?phone=915550100000&text=Hello",
                opened(() -> shadowOf(home).clickMenuItem(R.id.whatsapp)));
        // None of the three menu items signs the user out.
        assertTrue(new SessionManager(home).isLoggin());

        // Back does not finish at once: it shows a SweetAlertDialog, and only that dialog's
        // confirm button finishes the screen.
        home.onBackPressed();
        SweetAlertDialog exit = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Confirm Exit", exit.getTitleText());
        exit.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        TestSupport.signIn("9876543210", "arun123");
        HomeActivity home = home();
        // performIdentifierAction runs an item's handler as a tap would, without opening the
        // drawer.
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Each pair is a drawer item id and the activity it must start; the cart item also sits in
        // the drawer.
        Object[][] items = {{R.id.orders, NewUsersOrdersHistory.class}, {R.id.track, NewUsersOrdersHistoryOrder.class},
                {R.id.myaddress, MyAddressChoose.class}, {R.id.cart, CartActivity.class}, {R.id.privacypolicy, PrivacyPolicy.class},
                {R.id.action_aboutus, About_us.class}, {R.id.nav_profile, EditProfileActivity.class},
                {R.id.nav_pass, ActivityChangePass.class}, {R.id.nav_cat, SubCategory.class}, {R.id.nav_cancelation, CancelationPolicy.class}};
        for (Object[] item : items) {
            assertEquals(((Class<?>) item[1]).getName(), opened(() -> drawer.performIdentifierAction((int) item[0], 0)));
        }
        // Share wraps its send intent in a chooser, so opened reads the text from the inner
        // intent.
        assertEquals(Intent.ACTION_CHOOSER + " This is Our App Please Download it from the PlayStore. \n http://play.google.com/store/apps/details?id=com.talverio",
                opened(() -> drawer.performIdentifierAction(R.id.share, 0)));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.talverio", opened(() -> drawer.performIdentifierAction(R.id.rating, 0)));
        // The website item opens whatever URL URLS.baseupc holds.
        assertEquals(Intent.ACTION_VIEW + " " + URLS.baseupc, opened(() -> drawer.performIdentifierAction(R.id.visitweb, 0)));

        // Logout must start the login screen, clear the session and finish the home screen, all in
        // the same step.
        assertEquals(LoginMobileVerify.class.getName(), opened(() -> drawer.performIdentifierAction(R.id.nav_logout, 0)));
        assertFalse(new SessionManager(home).isLoggin());
        assertTrue(home.isFinishing());

        // Signing in as a second account and building a new home screen shows that the Orders item
        // depends on who is signed in: here it opens UserOrdersHistory instead of
        // NewUsersOrdersHistory.
        TestSupport.signIn("9000000001", "admin123");
        Menu admin = ((NavigationView) home().findViewById(R.id.nav_view)).getMenu();
        assertEquals(UserOrdersHistory.class.getName(), opened(() -> admin.performIdentifierAction(R.id.orders, 0)));
    }

    @Test
    public void profileCheckSignsOutBlockedChangedAndUnknownUsers() {
        // Each case stores a session that the server's profile check rejects, and each rejection
        // has its own toast.
        TestSupport.signIn("9000000003", "blocked123");
        assertSignedOutWith("User Blocked Please Contact customer support");
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // A session can be written directly without signing in; this one gives a known account a
        // user type that differs from the server's, which the check reports as a change.
        session.createSession("Arun Kumar", "arun@example.com", "9876543210", "1990-05-14", "1", "", "Admin", "0", "1");
        assertSignedOutWith("User Type Changed Please Login Again");
        // An id the server holds no profile for.
        session.createSession("Gone User", "gone@example.com", "9000000999", "", "999", "", "User", "0", "1");
        assertSignedOutWith("User Not Exist!");
    }

    private static void assertSignedOutWith(String toast) {
        // The home screen is built inside the action because the login screen it starts is what
        // opened returns. The toast is awaited because the check answers only after the server
        // replies.
        assertEquals(LoginMobileVerify.class.getName(), opened(() -> {
            home();
            assertTrue(TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
        }));
        // The rejection also clears the stored session.
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggin());
    }

    @Test
    public void promoPopupShowsUntilClosedThenOncePerDay() {
        TestSupport.signIn("9876543210", "arun123");
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // Stores shop settings that turn the popup on, with its image on the local server, so the
        // home() calls after this can show it.
        session.setCod("1", "50", "500", "10000", "100", "10001", "100000", "0", "1", "2030-01-01", "1", "http://127.0.0.1:8085/img/popup.png");
        home();
        // Cancelling dismisses the dialog without its close button, so no date is stored and the
        // next screen shows the popup again.
        shownPopup().cancel();
        home();
        // The close button stores today's date, formatted dd-MM-yyyy, under POPUPCLICKEDDATE.
        shownPopup().findViewById(R.id.btnIvClose).performClick();
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), session.getUserDetail().get("POPUPCLICKEDDATE"));
        // With today's date stored, a new home screen shows no popup.
        home();
        assertNull(shownPopup());
        // Storing a day earlier than today lets the popup show again.
        session.setpopupclicked("1", "01-01-2020");
        home();
        assertNotNull(shownPopup());
    }

    private static Dialog shownPopup() {
        // getShownDialogs also returns dialogs from earlier home screens, so only one that is
        // still showing and has the close button counts; the method returns null when none does.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.btnIvClose) != null) return dialog;
        }
        return null;
    }
}
