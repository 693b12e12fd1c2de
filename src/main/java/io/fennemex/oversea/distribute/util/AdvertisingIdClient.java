/*
 * Binds to the Play services advertising id service with an intent bound to its package. It waits
 * on a one-slot queue for the binder handed over by the connection callback. It then makes one raw
 * Binder call that reads the id as a string, and finally unbinds.
 */
package io.fennemex.oversea.distribute.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The advertising id, read from Google Play services' advertising id service. Blocks, so it runs
 * off the main thread; throws where the service is missing or does not answer.
 */
public class AdvertisingIdClient {

    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    private AdvertisingIdClient() {
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        Intent intent = new Intent(ACTION).setPackage("com.google.android.gms");
        // Throws before binding when no such service is installed.
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            throw new IllegalStateException("advertising id service not available");
        }
        // Capacity one: only the first binder is kept, and offer never blocks the callback.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // A failed bind throws here, before any parcel is taken.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("advertising id service not bound");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Connection callbacks arrive on the main thread, so this wait can only succeed from
            // another thread; it gives up after 10 seconds.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IllegalStateException("advertising id service did not answer");
            }
            // The token names the interface the remote side checks before it handles the call.
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // Rethrows an exception the service wrote into the reply before the id string is read.
            reply.readException();
            return new AdInfo(reply.readString());
        } finally {
            reply.recycle();
            data.recycle();
            context.unbindService(connection);
        }
    }

    public static class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
