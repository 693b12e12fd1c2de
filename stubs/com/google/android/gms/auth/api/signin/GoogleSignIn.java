// Stand-in for Google Play services' GoogleSignIn (Google sign-in, not rebuilt): keeps the last
// signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.common.api.Scope;

public final class GoogleSignIn {

    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    /** The stand-in sign-in grants the identity and no scopes, so only an ask for none is held. */
    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && scopes.length == 0;
    }
}
