// Stand-in for Google Play services' GoogleSignInClient (Google sign-in, not rebuilt). The sign-in
// intent is a plain Intent for result to the sign-in screen, which is not rebuilt; a silent
// sign-in answers the last account, or fails when there is none.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public GoogleSignInOptions getApiOptions() {
        return options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.lastAccount == null) {
            return new Task<>(null, new Exception("4: sign-in required"));
        }
        return new Task<>(GoogleSignIn.lastAccount, null);
    }

    public void signOut() {
        GoogleSignIn.lastAccount = null;
    }
}
