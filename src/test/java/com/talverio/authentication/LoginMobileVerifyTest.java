/*
 * Exercises the mobile-number entry screen, which after Continue shows either the code field for a
 * registered number or the registration fields for a new one. enterMobile types the number, taps
 * Continue and polls until the expected layout is visible, so every path starts there. A
 * registered number is then signed in with the code the screen holds in tempotp. A new number
 * registers, is left unverified and is followed through HomeActivity into OtpVerify, where the
 * code stored in the session as OTP2 completes verification.
 */
package com.talverio.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talverio.R;
import com.talverio.TestSupport;
import com.talverio.activities.HomeActivity;
import com.talverio.helpers.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign-in with the mobile number: a code for a registered number, registration for a new one. */
@RunWith(RobolectricTestRunner.class)
public class LoginMobileVerifyTest {
    private LoginMobileVerify screen;
    private SessionManager session;

    @Before
    public void open() throws Exception {
        TestSupport.startServer();
        screen = Robolectric.buildActivity(LoginMobileVerify.class).setup().get();
        // Built on the screen's context so it reads the same stored session that the activities
        // write.
        session = new SessionManager(screen);
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types the number, taps Continue and waits for the code or registration fields. */
    private void enterMobile(String mobile, int shown) {
        type(R.id.mobileno, mobile);
        screen.findViewById(R.id.mobilecontinue).performClick();
        // The layout id picks the branch being waited for: otplayout for a registered number,
        // registerlayout for a new one.
        assertTrue(TestSupport.waitFor(() -> screen.findViewById(shown).getVisibility() == View.VISIBLE));
    }

    private Intent assertHomeNext() {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void registeredCustomerSignsInWithTheCode() {
        enterMobile("9876543210", R.id.otplayout);
        // The code is read straight from the activity's tempotp field, so only the verify step is
        // exercised here.
        type(R.id.loginotp, screen.tempotp);
        screen.findViewById(R.id.verifyotp).performClick();
        assertTrue(TestSupport.waitFor(session::isLoggin));
        assertEquals("Arun Kumar", session.getUserDetail().get("NAME"));
        assertEquals("1", session.getUserDetail().get("VERIFIED"));
        assertHomeNext();
    }

    @Test
    public void wrongCodeIsRefused() {
        enterMobile("9876543210", R.id.otplayout);
        type(R.id.loginotp, "12345");
        screen.findViewById(R.id.verifyotp).performClick();
        // Read right after the click with no wait, so the refusal is set during the click itself.
        assertEquals("Invalid OTP", String.valueOf(((EditText) screen.findViewById(R.id.loginotp)).getError()));
        assertFalse(session.isLoggin());
    }

    @Test
    public void newNumberRegistersAndIsSentToVerifyIt() {
        // Builds a number that differs from run to run: the remainder is 0 to 99,999,999, so the
        // result lies between 7,100,000,000 and 7,199,999,999; a clock ending in 12,345,678 gives
        // 7112345678.
        String mobile = String.valueOf(7_100_000_000L + System.currentTimeMillis() % 100_000_000L);
        enterMobile(mobile, R.id.registerlayout);
        type(R.id.regname, "New Customer");
        type(R.id.regemail, mobile + "@example.com");
        type(R.id.regpassword, "new123");
        screen.findViewById(R.id.register).performClick();
        assertTrue(TestSupport.waitFor(session::isLoggin));
        // A fresh registration is signed in but stored as unverified, which is what makes
        // HomeActivity redirect below.
        assertEquals("0", session.getUserDetail().get("VERIFIED"));
        // HomeActivity sends the unverified customer to OtpVerify, which sends the code.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, assertHomeNext()).setup().get();
        Intent verifyIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(OtpVerify.class.getName(), verifyIntent.getComponent().getClassName());
        OtpVerify verify = Robolectric.buildActivity(OtpVerify.class, verifyIntent).setup().get();
        assertTrue(TestSupport.waitFor(() -> "OTP Sent Successfully. Please Check Your Mobile".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) verify.findViewById(R.id.otp)).setText(session.getUserDetail().get("OTP2"));
        verify.findViewById(R.id.passchangebtnotp).performClick();
        // Checked with no wait, so entering the right code marks the session verified during the
        // click.
        assertEquals("1", session.getUserDetail().get("VERIFIED"));
        assertEquals(HomeActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registrationRefusals() {
        type(R.id.mobileno, "");
        screen.findViewById(R.id.mobilecontinue).performClick();
        assertEquals("Enter Mobile", String.valueOf(((EditText) screen.findViewById(R.id.mobileno)).getError()));
        // The 72 prefix keeps this number apart from the ones made in the registration test above.
        enterMobile(String.valueOf(7_200_000_000L + System.currentTimeMillis() % 100_000_000L), R.id.registerlayout);
        // Register is tapped with every field empty, and only the name error is checked.
        screen.findViewById(R.id.register).performClick();
        assertEquals("Enter Name", String.valueOf(((EditText) screen.findViewById(R.id.regname)).getError()));
        type(R.id.regname, "Taken Email");
        // This email already belongs to the registered customer, so the request is refused and no
        // session is stored.
        type(R.id.regemail, "arun@example.com");
        type(R.id.regpassword, "x123");
        screen.findViewById(R.id.register).performClick();
        assertTrue(TestSupport.waitFor(() -> "Mobile or Email Already Registered".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(session.isLoggin());
    }
}
