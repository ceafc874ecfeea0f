/*
 * Stores the signed-in user's profile, the shop settings and a login flag as values in the private
 * "session" SharedPreferences. createSession and setCod write their arguments by position against
 * the USER and COD key arrays. getUserDetail reads every key back into one map. The sign-out
 * methods remove the flag and the user keys, then may start a sign-in screen as a new task. Every
 * write uses apply, so it is queued and not yet on disk when the method returns.
 */
package com.talverio.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talverio.authentication.LoginActivity;
import com.talverio.authentication.LoginMobileVerify;

import java.util.HashMap;

/**
 * The signed-in user and the shop settings the splash screen fetches, kept in SharedPreferences.
 */
public class SessionManager {

    /**
     * Set by createSession and removed by every sign-out; isLoggin reads it and gives false when
     * it was never stored.
     */
    private static final String LOGIN = "IS_LOGIN";
    // createSession's arguments, in order
    private static final String[] USER = {"NAME", "EMAIL", "MOBILE", "DOB", "ID", "PHOTO", "TYPE", "OTP2", "VERIFIED"};
    // setCod's arguments, in order; each reads "0" until the splash screen stores it
    private static final String[] COD = {"COD", "CODCHARGES", "MINCOD", "MAXCOD", "CODCHARGES2", "MINCOD2", "MAXCOD2",
            "PRODUCTS", "DEAL", "DEALEND", "POPUP", "POPUPURL"};

    private final Context context;
    private final SharedPreferences pref;

    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public void createSession(String name, String email, String mobile, String dob, String id, String photo,
                              String usertype, String otp, String otpverified) {
        // The login flag goes into the same editor as the profile, so a single apply writes both.
        put(USER, name, email, mobile, dob, id, photo, usertype, otp, otpverified).putBoolean(LOGIN, true).apply();
    }

    public void setCod(String cod, String codcharges, String mincod, String maxcod, String codcharges2, String mincod2,
                       String maxcod2, String products, String deal, String dealend, String popup, String popupurl) {
        // Unlike createSession, this leaves the login flag alone, and signOut does not remove
        // these keys, so the settings outlive a sign-out.
        put(COD, cod, codcharges, mincod, maxcod, codcharges2, mincod2, maxcod2, products, deal, dealend, popup, popupurl).apply();
    }

    public void setpopupclicked(String clicked, String date) {
        pref.edit().putString("POPUPCLICKED", clicked).putString("POPUPCLICKEDDATE", date).apply();
    }

    public void setOtp(String otp) {
        pref.edit().putString("OTP2", otp).apply();
    }

    public void setVerified(String verified) {
        pref.edit().putString("VERIFIED", verified).apply();
    }

    public boolean isLoggin() {
        return pref.getBoolean(LOGIN, false);
    }

    public HashMap<String, String> getUserDetail() {
        HashMap<String, String> user = new HashMap<>();
        // User keys default to "" and settings to "0", so the map holds every key even before
        // anything is stored: before sign-in, NAME is "" and COD is "0".
        for (String key : USER) user.put(key, pref.getString(key, ""));
        for (String key : COD) user.put(key, pref.getString(key, "0"));
        user.put("POPUPCLICKED", pref.getString("POPUPCLICKED", "0"));
        user.put("POPUPCLICKEDDATE", pref.getString("POPUPCLICKEDDATE", ""));
        return user;
    }

    /** Signs out and opens the mobile-number sign-in. */
    public void logout() {
        signOut(LoginMobileVerify.class);
    }

    /** Signs out before the profile is stored again; opens nothing. */
    public void logoutInPlace() {
        signOut(null);
    }

    /** Signs out after a password change and opens the password sign-in. */
    public void logoutToLogin() {
        signOut(LoginActivity.class);
    }

    /** Clears everything stored, settings included, and opens the mobile-number sign-in. */
    public void logoutAndClear() {
        // Removes the COD settings and the popup-click values too, which signOut alone leaves in
        // place.
        pref.edit().clear().apply();
        signOut(LoginMobileVerify.class);
    }

    /**
     * Does the same as logout.
     */
    public void logoutfromotp() {
        signOut(LoginMobileVerify.class);
    }

    private SharedPreferences.Editor put(String[] keys, String... values) {
        SharedPreferences.Editor editor = pref.edit();
        // Values are paired with keys by position, and the loop runs over the keys, so fewer
        // values than keys throws ArrayIndexOutOfBoundsException and extra values are ignored.
        for (int i = 0; i < keys.length; i++) editor.putString(keys[i], values[i]);
        return editor;
    }

    private void signOut(Class<?> screen) {
        // Only the login flag and the USER keys are removed; the COD settings and the popup-click
        // values stay.
        SharedPreferences.Editor editor = pref.edit().remove(LOGIN);
        for (String key : USER) editor.remove(key);
        editor.apply();
        if (screen != null) {
            // NEW_TASK lets a context that is not an activity start the screen, and CLEAR_TASK
            // drops the existing back stack, so Back cannot return to signed-in screens.
            context.startActivity(new Intent(context, screen)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }
}
