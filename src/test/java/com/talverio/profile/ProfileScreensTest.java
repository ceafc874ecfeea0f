/*
 * Drives the profile activities under Robolectric against the server that TestSupport starts
 * before each test, and checks both what the screens show and what SessionManager and the server
 * keep afterwards. Each test registers a user through TestSupport, builds a screen, fills its
 * EditTexts with type, clicks its button, and then asserts on field errors, toasts, started
 * activities or session values. Replies that arrive later are awaited through TestSupport.waitFor
 * instead of being read at once. SMS codes are read back through TestSupport.lastSms and compared
 * with the previous message, so a resent code can be told apart from the first.
 */
package com.talverio.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.canhub.cropper.CropImageActivity;
import com.talverio.R;
import com.talverio.TestSupport;
import com.talverio.activities.HomeActivity;
import com.talverio.authentication.ActivityChangePass;
import com.talverio.authentication.EditProfileActivity;
import com.talverio.authentication.ForgotPassword;
import com.talverio.authentication.LoginActivity;
import com.talverio.authentication.OtpPassReset;
import com.talverio.authentication.OtpVerify;
import com.talverio.helpers.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

/** The profile screens against the server stand-in: edit profile and photo, change password, phone check, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {
    /**
     * Built from the same Robolectric application the screens use, so assertions read the session
     * values the activities stored.
     */
    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

    @Before
    public void server() throws Exception {
        // Runs before every test, so each register, sign-in or screen request has a server to
        // reach.
        TestSupport.startServer();
    }

    /**
     * Replaces the whole text of the field; a view with that id that is not an EditText throws
     * ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String error(Activity a, int id) {
        // String.valueOf turns a missing error into the text "null", so comparing it with an
        // expected message fails instead of throwing.
        return String.valueOf(((EditText) a.findViewById(id)).getError());
    }

    private static boolean toasted(String text) {
        // Polls until the most recent toast equals text and returns the waitFor result for the
        // caller to assert. Only the latest toast is compared, so one replaced by a later toast is
        // not seen.
        return TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String sms(String mobile) {
        try {
            // The checked exception is wrapped so sms can be called inside waitFor lambdas.
            return TestSupport.lastSms(mobile);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The code in the last "SMS" to that number, once it differs from {@code before}. */
    private static String code(String mobile, String before) {
        // When before is null, any message counts as new; otherwise the last message must differ
        // from it in full text.
        assertTrue(TestSupport.waitFor(() -> sms(mobile) != null && !sms(mobile).equals(before)));
        // Stripping the fixed prefix leaves only the code; for example "Your verification code is
        // 482913" gives "482913".
        return sms(mobile).replace("Your verification code is ", "");
    }

    /** Opens EditProfileActivity as the drawer does, with the camera permission already granted. */
    private static EditProfileActivity editProfile() {
        // Granted before the activity is built, so the screen starts as if the user had already
        // allowed the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(EditProfileActivity.class).setup().get();
    }

    @Test
    public void profileSavesNameEmailAndBirthDateAndTheServerKeepsThem() {
        // register returns the mobile number it used; putting that number in the email keeps the
        // address different from other accounts' addresses.
        String mobile = TestSupport.register("Profile Tester", "old123"), email = "renamed" + mobile + "@example.net";
        EditProfileActivity screen = editProfile();
        // The mobile field is filled from the registered account.
        assertEquals(mobile, ((EditText) screen.findViewById(R.id.editMobile)).getText().toString());
        type(screen, R.id.editName, "Renamed Tester");
        type(screen, R.id.editEmail, email);
        screen.findViewById(R.id.editTextdobte).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March, and the date is later stored as
        // "07-03-1991".
        picker.updateDate(1991, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper after the OK click, so the chosen date is in the
        // field before update is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.update).performClick();
        TestSupport.started(screen, HomeActivity.class);
        Map<String, String> user = session.getUserDetail();
        assertEquals("Renamed Tester", user.get("NAME"));
        assertEquals("07-03-1991", user.get("DOB"));
        // Clears the session without leaving the test. Signing in again with the new email and the
        // old password then shows that the server stored the name and date, not only the local
        // session.
        session.logoutInPlace();
        TestSupport.signIn(email, "old123");
        assertEquals("Renamed Tester", session.getUserDetail().get("NAME"));
        assertEquals("07-03-1991", session.getUserDetail().get("DOB"));
    }

    @Test
    public void profileRefusesAnEmptyNameAndAnotherUsersEmail() {
        TestSupport.register("Profile Tester", "old123");
        EditProfileActivity screen = editProfile();
        type(screen, R.id.editName, "");
        screen.findViewById(R.id.update).performClick();
        // An empty name is refused by the screen itself with a field error, so nothing needs
        // waiting for.
        assertEquals("Enter Name", error(screen, R.id.editName));
        type(screen, R.id.editName, "Profile Tester");
        // The address is one the test expects another account to hold already, so only the server
        // can refuse it.
        type(screen, R.id.editEmail, "arun@example.com");
        // The date is typed directly, so the email is the only field that can fail.
        type(screen, R.id.editTextdobte, "01-01-1990");
        screen.findViewById(R.id.update).performClick();
        // This error appears only after the server answers, so it is polled for.
        assertTrue(TestSupport.waitFor(() -> "Please Check".equals(error(screen, R.id.editEmail))));
        // Neither a new screen nor a changed session name may follow a refused save.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Profile Tester", session.getUserDetail().get("NAME"));
    }

    @Test
    public void pickedPhotoIsUploadedAndBecomesTheProfilePhoto() throws Exception {
        TestSupport.register("Profile Tester", "old123");
        EditProfileActivity screen = editProfile();
        // ibpick starts the crop activity for a result. That activity in turn starts a picker for
        // a result, so two results must be fed back below.
        screen.findViewById(R.id.ibpick).performClick();
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        Uri picture = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes an 8x8 RGB image as PNG, which gives the cropper real image bytes to decode from
        // the registered content Uri.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(screen.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        // Answers the cropper's own picker request with the registered picture Uri, as if the user
        // had chosen it.
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picture));
        // Hands the cropper's result code and intent back to the edit screen under the intent it
        // started, which completes the pick.
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // While a picked photo waits for confirmation, the update button is hidden.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.update).getVisibility());
        screen.findViewById(R.id.btn_confirm).performClick();
        assertTrue(toasted("Success!"));
        // After the upload succeeds, update is shown again, the session stays signed in, and the
        // stored photo path contains the "/img/photo" segment.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.update).getVisibility());
        assertTrue(session.isLoggin());
        assertTrue(session.getUserDetail().get("PHOTO").contains("/img/photo"));
    }

    @Test
    public void aCancelledPhotoPickLeavesTheScreenAsItWas() {
        TestSupport.register("Profile Tester", "old123");
        EditProfileActivity screen = editProfile();
        screen.findViewById(R.id.ibpick).performClick();
        // A cancel arrives with no data intent, and the screen must cope with the null.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.update).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btn_confirm).getVisibility());
    }

    /** Opens ActivityChangePass as the drawer does and asks to change the password. */
    private static ActivityChangePass changePassword(String old, String neww) {
        // Builds a new activity on each call; the user comes from the current session.
        ActivityChangePass screen = Robolectric.buildActivity(ActivityChangePass.class).setup().get();
        type(screen, R.id.oldpass, old);
        type(screen, R.id.newpass, neww);
        // Returns without waiting, so callers can check a local error at once or wait for the
        // server's reply.
        screen.findViewById(R.id.passchangebtn).performClick();
        return screen;
    }

    @Test
    public void changedPasswordSignsInThroughLoginActivity() {
        String mobile = TestSupport.register("Profile Tester", "old123");
        ActivityChangePass screen = changePassword("old123", "new456");
        assertTrue(toasted("Success! Please Login with New Password."));
        // A successful change signs the user out.
        assertFalse(session.isLoggin());
        TestSupport.started(screen, LoginActivity.class);
        TestSupport.signIn(mobile, "new456");
        assertEquals(mobile, session.getUserDetail().get("MOBILE"));
    }

    @Test
    public void changePasswordRefusesAnEmptyAndAWrongOldPassword() {
        TestSupport.register("Profile Tester", "old123");
        // An empty old password is refused on the screen before any request.
        assertEquals("Enter Old Password", error(changePassword("", "new456"), R.id.oldpass));
        ActivityChangePass screen = changePassword("wrong1", "new456");
        // A wrong old password is refused by the server with both a toast and a field error, and
        // the session is kept.
        assertTrue(toasted("Wrong Password"));
        assertEquals("Enter correct password", error(screen, R.id.oldpass));
        assertTrue(session.isLoggin());
    }

    @Test
    public void phoneCheckMatchesTheCodeSentBySmsAfterAWrongOneAndAResend() {
        // before holds the last message sent to this number, possibly null, so code() waits only
        // for the message this screen causes.
        String mobile = TestSupport.register("Profile Tester", "old123"), before = sms(mobile);
        OtpVerify screen = Robolectric.buildActivity(OtpVerify.class, new Intent().putExtra("direct", "0")).setup().get();
        String first = code(mobile, before);
        assertTrue(toasted("OTP Sent Successfully. Please Check Your Mobile"));
        // Chooses a six-digit code that always differs from the real one: if the real code is
        // 000001, 000002 is typed instead.
        type(screen, R.id.otp, "000001".equals(first) ? "000002" : "000001");
        screen.findViewById(R.id.passchangebtnotp).performClick();
        assertEquals("Invalid OTP", error(screen, R.id.otp));
        // Moves the main looper clock on 30 seconds; the resend link must be visible after that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.resend).getVisibility());
        screen.findViewById(R.id.resend).performClick();
        // Waits for a message whose full text differs from the first one, so the resent code is
        // typed and not the old one.
        type(screen, R.id.otp, code(mobile, "Your verification code is " + first));
        screen.findViewById(R.id.passchangebtnotp).performClick();
        // A correct code marks the account verified with "1" and then opens HomeActivity.
        assertEquals("1", session.getUserDetail().get("VERIFIED"));
        TestSupport.started(screen, HomeActivity.class);
    }

    /** Opens ForgotPassword from LoginActivity's link and sends the code to that email or mobile. */
    private static ForgotPassword forgotPassword(String emailOrMobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The link starts ForgotPassword. started returns the intent it launched, and that intent
        // is used to build the screen, as the app would.
        login.findViewById(R.id.forgotpass).performClick();
        ForgotPassword screen = Robolectric.buildActivity(ForgotPassword.class, TestSupport.started(login, ForgotPassword.class)).setup().get();
        type(screen, R.id.editTextEmail2, emailOrMobile);
        screen.findViewById(R.id.sendmail).performClick();
        return screen;
    }

    @Test
    public void forgottenPasswordIsSetWithTheResentCodeAfterAWrongOne() {
        String mobile = TestSupport.register("Profile Tester", "old123"), before = sms(mobile);
        // The reset flow runs with nobody signed in.
        session.logoutInPlace();
        // The account is named by an email formed from its mobile number, while the code still
        // arrives by SMS to that mobile.
        ForgotPassword forgot = forgotPassword(mobile + "@example.org");
        // OtpPassReset is built from the intent ForgotPassword started after sending the code.
        OtpPassReset reset = Robolectric.buildActivity(OtpPassReset.class, TestSupport.started(forgot, OtpPassReset.class)).setup().get();
        String first = code(mobile, before);
        type(reset, R.id.otp, "000001".equals(first) ? "000002" : "000001");
        type(reset, R.id.newpassotp, "reset789");
        reset.findViewById(R.id.passchangebtnotp).performClick();
        assertEquals("Enter Correct OTP", error(reset, R.id.otp));
        // This screen's resend link is checked after 60 seconds, twice as long as in the phone
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(View.VISIBLE, reset.findViewById(R.id.resend).getVisibility());
        reset.findViewById(R.id.resend).performClick();
        // Resend opens a new OtpPassReset, and the code is entered there, not on the old screen.
        OtpPassReset again = Robolectric.buildActivity(OtpPassReset.class, TestSupport.started(reset, OtpPassReset.class)).setup().get();
        type(again, R.id.otp, code(mobile, "Your verification code is " + first));
        type(again, R.id.newpassotp, "reset789");
        again.findViewById(R.id.passchangebtnotp).performClick();
        assertTrue(toasted("Success! Please Login with New Password."));
        TestSupport.started(again, LoginActivity.class);
        // Signing in with the new password shows that the server saved it.
        TestSupport.signIn(mobile, "reset789");
    }

    @Test
    public void forgottenPasswordRefusesAnUnknownEmail() {
        ForgotPassword screen = forgotPassword("nobody@example.net");
        // An unknown address gives both a toast and a field error, and no next screen is started.
        assertTrue(toasted("Email or Mobile Not Registered"));
        assertEquals("Email or Mobile Not Registered", error(screen, R.id.editTextEmail2));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
