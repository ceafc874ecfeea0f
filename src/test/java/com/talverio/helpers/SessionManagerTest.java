/*
 * Tests SessionManager with the Robolectric application context. Values stored through
 * createSession and setCod must read back from getUserDetail under the keys the screens use, in
 * the order of setCod's arguments. Each logout variant is run on a fresh session to check that it
 * signs out, clears the id, and starts its screen or none. HomeActivity signs out a blocked user,
 * and its navigation menu opens the shop site in a browser.
 */
package com.talverio.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.material.navigation.NavigationView;
import com.talverio.R;
import com.talverio.TestSupport;
import com.talverio.activities.HomeActivity;
import com.talverio.authentication.LoginActivity;
import com.talverio.authentication.LoginMobileVerify;
import com.talverio.url.URLS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionManager session = new SessionManager(app);

    /**
     * Creates the session for the given id and stores every COD and popup setting, so the reads
     * that follow cover all keys.
     */
    private void signIn(String id) {
        session.createSession("Arun", "a@x.in", "98", "1990-05-14", id, "", "User", "4321", "1");
        session.setCod("1", "40", "500", "2000", "60", "2001", "5000", "101,102", "1", "2030-01-01", "2", "http://127.0.0.1:8085/img/p.png");
    }

    @Test
    public void storedValuesReadBackUnderTheScreensKeys() {
        // A session never written reports "0" for the popup and COD flags.
        Map<String, String> fresh = session.getUserDetail();
        assertEquals("0", fresh.get("POPUPCLICKED"));
        assertEquals("0", fresh.get("POPUP"));
        assertEquals("0", fresh.get("COD"));
        signIn("7");
        session.setpopupclicked("1", "02-03-2025");
        Map<String, String> user = session.getUserDetail();
        // Keys and values are parallel arrays; keys from COD to POPUPURL follow the order of
        // setCod's arguments.
        String[] keys = {"NAME", "EMAIL", "MOBILE", "DOB", "ID", "PHOTO", "TYPE", "OTP2", "VERIFIED", "COD", "CODCHARGES",
                "MINCOD", "MAXCOD", "CODCHARGES2", "MINCOD2", "MAXCOD2", "PRODUCTS", "DEAL", "DEALEND", "POPUP", "POPUPURL",
                "POPUPCLICKED", "POPUPCLICKEDDATE"};
        String[] values = {"Arun", "a@x.in", "98", "1990-05-14", "7", "", "User", "4321", "1", "1", "40", "500", "2000",
                "60", "2001", "5000", "101,102", "1", "2030-01-01", "2",
                "http://127.0.0.1:8085/img/p.png", "1", "02-03-2025"};
        // The key is the assertion message, so a failure names the key that read back wrong.
        for (int i = 0; i < keys.length; i++) assertEquals(keys[i], values[i], user.get(keys[i]));
        assertTrue(session.isLoggin());
        session.setOtp("555111");
        session.setVerified("0");
        assertEquals("555111", session.getUserDetail().get("OTP2"));
        assertEquals("0", session.getUserDetail().get("VERIFIED"));
    }

    @Test
    public void eachLogoutSignsOutAndOpensItsScreen() {
        // Every variant clears the id and the login state, and COD stays "1" except with
        // logoutAndClear. logoutInPlace starts no screen.
        logsOut(session::logout, LoginMobileVerify.class, "1");
        logsOut(session::logoutfromotp, LoginMobileVerify.class, "1");
        logsOut(session::logoutToLogin, LoginActivity.class, "1");
        logsOut(session::logoutInPlace, null, "1");
        logsOut(session::logoutAndClear, LoginMobileVerify.class, "0");
    }

    private void logsOut(Runnable logout, Class<?> screen, String codAfter) {
        // Signs in again each time, since the previous logout cleared the session.
        signIn("7");
        logout.run();
        assertFalse(session.isLoggin());
        assertEquals("", session.getUserDetail().get("ID"));
        assertEquals(codAfter, session.getUserDetail().get("COD"));
        Intent next = shadowOf(app).getNextStartedActivity();
        // A null screen means no activity may have been started.
        assertEquals(screen == null ? null : screen.getName(), next == null ? null : next.getComponent().getClassName());
    }

    @Test
    public void blockedUserIsSignedOutByTheHomeScreen() throws Exception {
        TestSupport.startServer();
        // The server reports user 3 as blocked, so setting up HomeActivity ends with the session
        // signed out and the login screen started.
        signIn("3");
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(TestSupport.waitFor(() -> !session.isLoggin()));
        assertEquals(LoginMobileVerify.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void visitWebOpensTheShopSiteInTheBrowser() {
        signIn("1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.visitweb, 0);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The browser intent carries URLS.baseupc unchanged as its data.
        assertEquals(URLS.baseupc, web.getDataString());
    }
}
