/*
 * Exercises the password sign-in screen under Robolectric, with TestSupport starting the server
 * before each test and a fresh LoginActivity built for it. The signIn helper fills both fields and
 * clicks the login button. Tests then check the session flag read through SessionManager, the next
 * activity the screen started and the errors on the fields. A successful sign-in is followed into
 * HomeActivity, built from the captured intent, to read the drawer header.
 */
package com.talverio.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.talverio.R;
import com.talverio.TestSupport;
import com.talverio.activities.HomeActivity;
import com.talverio.helpers.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Password sign-in against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;
    private EditText mobile, password;

    @Before
    public void open() throws Exception {
        TestSupport.startServer();
        // setup() drives create, start and resume, so the views looked up below are laid out and
        // clickable.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        mobile = login.findViewById(R.id.loginmobile);
        password = login.findViewById(R.id.loginpassword);
    }

    private void signIn(String mobileText, String passwordText) {
        mobile.setText(mobileText);
        password.setText(passwordText);
        login.findViewById(R.id.loginbtn).performClick();
    }

    @Test
    public void customerSignsInAndSeesHimselfInTheDrawer() {
        signIn("9876543210", "arun123");
        // The sign-in answer arrives asynchronously, so the test polls the stored session instead
        // of checking right after the click.
        assertTrue(TestSupport.waitFor(() -> new SessionManager(login).isLoggin()));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Only create() is run, and the header checks below show that this is enough for the
        // drawer header to be filled from the session.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).create().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertEquals("Arun Kumar", ((TextView) nav.getHeaderView(0).findViewById(R.id.namediss)).getText().toString());
        assertEquals("9876543210", ((TextView) nav.getHeaderView(0).findViewById(R.id.emaildiss)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefused() {
        signIn("9876543210", "wrong-pass");
        // The wait's result is not asserted; the exact message check on the next line is what
        // fails the test.
        TestSupport.waitFor(() -> password.getError() != null);
        assertEquals("Wrong Mobile or Password", String.valueOf(password.getError()));
        assertFalse(new SessionManager(login).isLoggin());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefused() {
        signIn("", "arun123");
        // These errors are read straight after each click with no wait, so the empty-field checks
        // must run during the click itself.
        assertEquals("Enter Mobile or Email", String.valueOf(mobile.getError()));
        signIn("9876543210", "");
        assertEquals("Enter Password", String.valueOf(password.getError()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
