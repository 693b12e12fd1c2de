/*
 * Forwards each application lifecycle step to the FennemexSdk singleton after the base class has
 * run. onAppAttachBaseContext must come first, because it builds the listener list that the later
 * onCreate, configuration and terminate calls walk.
 */
package io.fennemex.oversea.distribute;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;

public class FennemexApplication extends Application {
  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    {
      // MultiDex is installed before the SDK hook runs, so classes held in secondary dex files can
      // be loaded by the plugin setup.
      MultiDex.install(base);

      FennemexSdk.getInstance().onAppAttachBaseContext(this, base);
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    {
      FennemexSdk.getInstance().onAppCreate(this);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    {
      FennemexSdk.getInstance().onAppConfigurationChanged(this, newConfig);
    }
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    {
      FennemexSdk.getInstance().onAppTerminate(this);
    }
  }
}
