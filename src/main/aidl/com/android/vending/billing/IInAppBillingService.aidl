package com.android.vending.billing;

import android.os.Bundle;

/** Google Play In-app Billing, API version 3: the calls IabHelper makes. 0 is success, in Bundles as RESPONSE_CODE. */
interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type);

    /** BUY_INTENT: a PendingIntent of the buy screen for sku. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    /** INAPP_PURCHASE_DATA_LIST and INAPP_DATA_SIGNATURE_LIST of the items owned. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    int consumePurchase(int apiVersion, String packageName, String purchaseToken);
}
