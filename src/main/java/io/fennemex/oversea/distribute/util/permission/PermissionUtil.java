/*
 * Holds only the listener type for permission requests; the class cannot be instantiated.
 */
package io.fennemex.oversea.distribute.util.permission;

public class PermissionUtil {

    private PermissionUtil() {
    }

    public interface RequestPermissionListener {
        void callback(boolean success, boolean callAgain);
    }
}
