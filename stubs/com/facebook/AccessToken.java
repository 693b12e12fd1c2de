// Stand-in for the Facebook SDK's AccessToken (Facebook login, not rebuilt): the token of the
// last sign-in, holding the identity that the sign-in screen returned.
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    private final String userId;
    final String name;
    final String email;

    public AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getUserId() {
        return userId;
    }
}
