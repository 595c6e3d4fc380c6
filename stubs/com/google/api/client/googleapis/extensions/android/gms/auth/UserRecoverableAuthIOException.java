// Plain stand-in for the Google API client's UserRecoverableAuthIOException: an IOException carrying the intent that lets the user fix access.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

import java.io.IOException;

public class UserRecoverableAuthIOException extends IOException {

    private final Intent mIntent;

    public UserRecoverableAuthIOException(String message, Intent intent) {
        super(message);
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }
}
