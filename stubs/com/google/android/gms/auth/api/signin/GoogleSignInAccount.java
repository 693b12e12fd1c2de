// Stand-in for Google Play services' GoogleSignInAccount (Google sign-in, not rebuilt).
package com.google.android.gms.auth.api.signin;

/**
 * Holds the id, email and display name that GoogleSignInApi reads from the sign-in result.
 */
public class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
