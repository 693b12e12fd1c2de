// Stand-in for Google Play services' Scope (Google sign-in, not rebuilt): only its type is used.
package com.google.android.gms.common.api;

public final class Scope {
}
