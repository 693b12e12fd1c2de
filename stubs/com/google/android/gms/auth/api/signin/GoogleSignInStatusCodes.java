// Stand-in for Google Play services' GoogleSignInStatusCodes (Google sign-in, not rebuilt).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;
}
