// Stand-in for Unity's player activity (the Unity engine is not rebuilt): a plain Activity that
// the host activity extends, keeping the lifecycle methods protected as Unity's does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
