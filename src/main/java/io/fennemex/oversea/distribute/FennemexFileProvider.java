/*
 * Subclass of the support FileProvider that adds no behaviour; both members just defer to the
 * superclass.
 */
package io.fennemex.oversea.distribute;

import android.support.v4.content.FileProvider;

public class FennemexFileProvider extends FileProvider {
  public FennemexFileProvider() {
    super();
  }

  @Override
  public boolean onCreate() {
    return super.onCreate();
  }
}
