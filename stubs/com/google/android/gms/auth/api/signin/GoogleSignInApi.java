// Stand-in for Google Play services' GoogleSignInApi (Google sign-in, not rebuilt): reads the
// sign-in screen's result. Its extras "id", "email", "name" carry the account; no data is a cancel.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        if (data.getStringExtra("id") == null) {
            return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_FAILED));
        }
        GoogleSignIn.lastAccount = new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("email"), data.getStringExtra("name"));
        return new GoogleSignInResult(GoogleSignIn.lastAccount, new Status(0));
    }
}
