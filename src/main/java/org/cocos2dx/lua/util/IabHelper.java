/*
 * Wraps Google Play's in-app billing service for one app context. startSetup binds the service and
 * keeps it in mService only after its support check passes, and the later calls use that binding.
 * A purchase runs in two steps: launchPurchaseFlow records the request code and listener, and
 * handleActivityResult matches the returning result against them, verifies the signed data and
 * clears the listener so each flow is answered once. Inventory queries and consumption block on
 * the service, so they run on new threads and post their answers through a main-looper handler.
 * dispose unbinds and forgets the service and any pending purchase.
 */
package org.cocos2dx.lua.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * The game's client of Google Play In-app Billing, API version 3. A purchase is taken only when its data
 * verifies against the app's public key (SHA1withRSA). Listeners are called back on the main thread.
 */
public class IabHelper {
    /**
     * Codes 0, 3 and 6 are the billing service's own; the negative codes below are produced only
     * by this class.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    /**
     * Bundle and intent keys the billing service uses for the response code and the signed
     * purchase data.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    /**
     * Item type passed to every service call in this class.
     */
    static final String INAPP = "inapp";
    static final String TAG = "IabHelper";

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Handler on the main looper, used to hand background results to listeners on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Set only after isBillingSupported answers OK; null before setup, after a disconnect and
     * after dispose, which makes launchPurchaseFlow fail with IABHELPER_REMOTE_EXCEPTION.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Request code and listener of the pending purchase flow; handleActivityResult answers only a
     * result with this code while the listener is non-null.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept, so binding and package calls do not hold on to the
        // context passed in.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** Binds the Play Store's billing service and checks that it supports in-app items. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The intent is limited to the Play Store package, so only its billing service can be
        // bound.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // A lost connection only drops the service; no listener is told, and later calls
                // see billing as not set up.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                IInAppBillingService billing = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // Asks for API version 3 support for in-app items; a RemoteException becomes
                    // -1001 so the listener still gets an answer.
                    response = billing.isBillingSupported(3, mContext.getPackageName(), INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    mService = billing;
                }
                // Example: a response of 3 gives IabResult(3, "Error checking for billing v3
                // support.") and mService stays null.
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "Error checking for billing v3 support."));
            }
        };
        // When no service answers the intent, bindService is not tried; either failure drops the
        // connection object and reports 3 at once, inside this call.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                || !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /** Starts the buy screen for sku; its answer comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        IabResult failure;
        try {
            // Not being set up goes through the RemoteException catch, so it reports -1001 just
            // like an unreachable service.
            if (mService == null) {
                throw new RemoteException("In-app billing is not set up.");
            }
            Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, INAPP, extraData);
            int response = buy.getInt(RESPONSE_CODE);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                // Recorded before the buy screen starts, because its answer arrives later through
                // handleActivityResult, which looks for this code and listener.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(((PendingIntent) buy.getParcelable("BUY_INTENT")).getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            // Example: a non-zero service answer n ends here as IabResult(n, "Unable to buy item")
            // with a null purchase.
            failure = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException | RemoteException e) {
            // Clears a listener that may have been stored just before startIntentSenderForResult
            // threw, so a later result is not answered for a flow already reported as failed.
            mPurchaseListener = null;
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service not reached: " + e);
        }
        // Each failing path ends here, answering the listener within this call and with a null
        // purchase.
        listener.onIabPurchaseFinished(failure, null);
    }

    /** Takes the buy screen's answer; false for results that are not the purchase flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different code or no pending flow leaves the result to the activity's other handling.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before answering, so the same flow is never answered twice.
        mPurchaseListener = null;
        // A missing intent counts as error 6; a missing RESPONSE_CODE extra defaults to 0, so only
        // an explicit non-zero code fails.
        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        Purchase purchase = null;
        IabResult result;
        // Cancel wins over the response code: RESULT_CANCELED yields -1005 whatever the intent
        // holds. Example: RESULT_OK with a null intent gives response 6 and "Problem purchasing
        // item.".
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else {
            logDebug("Purchase data: " + data.getStringExtra(INAPP_PURCHASE_DATA));
            // Only data that verifies against the app key becomes a purchase; otherwise the result
            // is -1003 with a null purchase.
            purchase = verified(data.getStringExtra(INAPP_PURCHASE_DATA), data.getStringExtra("INAPP_DATA_SIGNATURE"));
            result = purchase == null ? new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.")
                    : new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Queries, off the main thread, what the user owns; purchases that don't verify are left out. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // Blocking service call, hence the new thread; a null continuation token is
                    // passed and none is read back, so only the one returned list is used.
                    Bundle owned = mService.getPurchases(3, mContext.getPackageName(), INAPP, null);
                    result = new IabResult(owned.getInt(RESPONSE_CODE), "Inventory refresh");
                    ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    // Data and signature lists are paired by index; a non-OK response skips the
                    // loop and leaves the inventory empty, and each purchase that fails
                    // verification is dropped on its own.
                    for (int i = 0; result.isSuccess() && i < data.size(); i++) {
                        Purchase purchase = verified(data.get(i), signatures.get(i));
                        if (purchase != null) {
                            inventory.addPurchase(purchase);
                        }
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Inventory refresh: " + e);
                }
                // Copied into a final local so the posted runnable can capture it.
                final IabResult queryResult = result;
                // Posted to the main looper, so the listener runs on the main thread although the
                // work was done here.
                mMainHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(queryResult, inventory);
                    }
                });
            }
        }).start();
    }

    /** Consumes, off the main thread, a purchase, so that it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    // The purchase token names what to consume; the service's code becomes the
                    // result as is, so a non-zero answer reaches the listener as a failure.
                    int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, "Consuming sku " + purchase.getSku() + ": " + response);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Consuming: " + e);
                }
                final IabResult consumeResult = result;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, consumeResult);
                    }
                });
            }
        }).start();
    }

    /** Unbinds the billing service. */
    public void dispose() {
        // Unbinds only when a connection exists, since startSetup leaves it null after a failed
        // bind.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        // Dropping the pending listener means a later buy-screen result is not answered.
        mPurchaseListener = null;
    }

    /** The purchase in data when signature is the app key's signature of it, else null. */
    private Purchase verified(String data, String signature) {
        // Missing data or signature fails at once, before the key is touched.
        if (data == null || signature == null) {
            return null;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            // The public key is decoded from Base64 X.509 form on each call; bad Base64 throws
            // IllegalArgumentException, caught below.
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            sig.update(data.getBytes());
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                // Parsing can throw JSONException, for example when productId is missing, and that
                // also counts as failed verification.
                return new Purchase(data);
            }
        } catch (GeneralSecurityException | IllegalArgumentException | JSONException e) {
            Log.w(TAG, e);
        }
        // Reached both when the signature does not verify and after any caught exception.
        Log.w(TAG, "Purchase signature verification FAILED: " + data);
        return null;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
