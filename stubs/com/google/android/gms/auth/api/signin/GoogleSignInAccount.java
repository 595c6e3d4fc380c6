// Plain stand-in for the Google Sign-In account: an email address, never expiring.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {

    private final String mEmail;

    GoogleSignInAccount(String email) {
        mEmail = email;
    }

    public Account getAccount() {
        return new Account(mEmail, "com.google");
    }

    public boolean isExpired() {
        return false;
    }
}
