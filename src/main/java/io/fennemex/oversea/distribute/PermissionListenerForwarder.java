/*
 * Passes permission results unchanged to a wrapped listener, holding the SDK reference alongside
 * it; a null delegate turns callback into a no-op.
 */
package io.fennemex.oversea.distribute;

import io.fennemex.oversea.distribute.util.permission.PermissionUtil;

class PermissionListenerForwarder implements PermissionUtil.RequestPermissionListener {
  final FennemexSdk fennemexSdk;
  /**
   * May be null; callback checks for null before forwarding.
   */
  final PermissionUtil.RequestPermissionListener delegate;

  PermissionListenerForwarder(FennemexSdk fennemexSdk, PermissionUtil.RequestPermissionListener delegate) {
    this.fennemexSdk = fennemexSdk;
    this.delegate = delegate;
  }

  @Override
  public void callback(boolean success, boolean callAgain) {
    // fennemexSdk is held but never read here.
    if (delegate != null) {
      delegate.callback(success, callAgain);
    }
  }
}
