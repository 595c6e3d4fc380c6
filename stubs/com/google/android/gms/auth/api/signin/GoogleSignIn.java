// Plain stand-in for Google Sign-In: the signed-in account is kept in SharedPreferences.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    public static final String EXTRA_ACCOUNT = "google_sign_in_account";

    /** Set by getClient, so the sign-in result can be saved where getLastSignedInAccount reads it. */
    private static Context sContext;

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = prefs(context).getString("email", null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        sContext = context.getApplicationContext();
        return new GoogleSignInClient(sContext, options);
    }

    /**
     * Unlike Google Sign-In, this fails unless getClient ran earlier in this process, and the
     * failure is a plain Exception rather than an ApiException.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (email == null || sContext == null) {
            return new Task<>(null, new Exception("Sign-in cancelled"));
        }
        prefs(sContext).edit().putString("email", email).commit();
        return new Task<>(new GoogleSignInAccount(email), null);
    }
}
