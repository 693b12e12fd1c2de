// Stand-in for the Facebook SDK's LoginBehavior (Facebook login, not rebuilt).
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
