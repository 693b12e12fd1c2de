// Stand-in for the AIDL interface of Google Play's in-app billing service (version 3), which is
// not rebuilt: the calls that IabHelper makes, as a plain Java interface. Its Stub is the binder a
// service hands out; asInterface answers the interface of a binder in this process.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** skusBundle: "ITEM_ID_LIST"; answers "RESPONSE_CODE" and "DETAILS_LIST" (JSON strings). */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /** Answers "RESPONSE_CODE" and "BUY_INTENT", a PendingIntent of the purchase screen. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /** Answers "RESPONSE_CODE", "INAPP_PURCHASE_DATA_LIST", "INAPP_DATA_SIGNATURE_LIST" and "INAPP_CONTINUATION_TOKEN". */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        public static IInAppBillingService asInterface(IBinder binder) {
            return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : null;
        }
    }
}
