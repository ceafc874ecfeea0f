/*
 * Walks the app's launch inside Robolectric by polling rather than by callbacks. Each pass
 * advances the paused main looper, gives background threads real time, answers any new permission
 * request, then takes the next recorded startActivity intent. An intent naming a component is
 * built into the current activity and restarts the quiet clock, while an intent without one is
 * only printed. Once eight seconds pass with no new activity, the last activity built is
 * inspected. The answered field carries state between passes so that one permission request is
 * answered only once.
 */
package com.talverio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: Robolectric is this app's host here. Launches the manifest's MAIN/LAUNCHER activity against the
 * running server stand-in, follows each activity the app starts (answering a permission prompt as a user who
 * allows it), then prints the activity it ends on with the texts on its screen and writes a PNG of that screen.
 * Run by the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Builds and attaches PicassoProvider before the first activity is created.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        UpiStandIn.register(app);
        // Resolves the MAIN/LAUNCHER activity of the app's own package; the first loop pass builds
        // it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Wall-clock time of the last activity start. The loop ends 8000 ms after it, so starts at
        // 0 s and 3 s end the loop at about 11 s.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 8_000) {
            if (launch != null) {
                // setup() runs create, start, resume and makes the window visible. Passing the
                // intent lets the activity read its extras through getIntent().
                activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
                System.out.println("started " + activity.getClass().getName());
                quietSince = System.currentTimeMillis();
            }
            // Runs the main-looper tasks that fall due within 200 ms of virtual time; the real
            // sleep that follows lets other threads post their results for the next pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
            allowRequestedPermissions(activity);
            // Pops one recorded start per pass, so several starts made in one pass are followed
            // over the next passes, each one resetting the clock.
            launch = shadowOf(app).getNextStartedActivity();
            // An intent with no component is implicit, for example a VIEW on a upi: URI. It is
            // reported and not followed.
            if (launch != null && launch.getComponent() == null) {
                System.out.println("the app asked another app for " + launch.getAction());
                launch = null;
            }
        }
        // The activity reported is the last one built, even if it has since finished itself.
        System.out.println("ended on " + activity.getClass().getName());
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size; with NATIVE graphics mode, draw
        // produces real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream png = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screen written to target/start-screen.png");
    }

    /**
     * The last request already answered. getLastRequestedPermission keeps returning the same
     * object until a new request is made, so the identity check stops a repeat answer on every
     * pass.
     */
    private ShadowActivity.PermissionsRequest answered;

    /**
     * Grants the permissions in the shadow application, so later permission checks pass. It then
     * reports PERMISSION_GRANTED for each requested permission in the same order to the activity's
     * callback.
     */
    private void allowRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) return;
        answered = request;
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /**
     * Depth-first walk that skips an invisible or gone view together with all of its children. An
     * empty EditText shows its hint instead; the hint may be null, which the length check below
     * handles.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText) text = ((EditText) view).getHint();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
