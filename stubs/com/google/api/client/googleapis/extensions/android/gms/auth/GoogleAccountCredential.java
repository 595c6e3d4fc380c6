// Plain stand-in for the Google API client's GoogleAccountCredential: holds the context and account, adds no auth.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {

    private final Context mContext;
    private Account mSelectedAccount;

    private GoogleAccountCredential(Context context) {
        mContext = context;
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(context);
    }

    public GoogleAccountCredential setSelectedAccount(Account account) {
        mSelectedAccount = account;
        return this;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Adds nothing, unlike the library's credential, which sets an OAuth2 bearer token as the
     * Authorization header.
     */
    @Override
    public void initialize(HttpRequest request) {
    }
}
