// Plain stand-in for the Play services OAuth Scope; toString() is the scope.
package com.google.android.gms.common.api;

public class Scope {

    private final String mScopeUri;

    public Scope(String scopeUri) {
        mScopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return mScopeUri;
    }
}
