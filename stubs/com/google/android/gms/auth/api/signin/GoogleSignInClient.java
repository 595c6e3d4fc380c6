// Plain stand-in for the Google Sign-In client: the sign-in intent carries the account, no real auth.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final Context mContext;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        mContext = context;
    }

    /** Handing this intent (as the activity result) to GoogleSignIn.getSignedInAccountFromIntent signs in. */
    public Intent getSignInIntent() {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT,
                System.getProperty("signin.stub.account", "user@example.com"));
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
        return new Task<>(account, account == null ? new Exception("Sign-in required") : null);
    }
}
