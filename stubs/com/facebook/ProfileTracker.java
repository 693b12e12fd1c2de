// Stand-in for the Facebook SDK's ProfileTracker (Facebook login, not rebuilt). The stand-in
// sign-in keeps no profile, so no profile change is ever reported.
package com.facebook;

public abstract class ProfileTracker {
    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);
}
