/*
 * Connects a Cocos2d-x Lua game to Android services: Google Play in-app billing, Google Mobile Ads
 * interstitial and banner ads, Facebook login, friend lists and game requests, and Umeng game
 * analytics. Lua calls the public static methods. These reach the single live activity through
 * s_instance and post their work to the UI thread. Results go back to Lua by name through
 * Cocos2dxLuaJavaBridge global functions such as nativePaySuccess, facebookCallback, setFriendNum
 * and addFriend. A purchase runs in this order: launchPurchaseFlow, then onActivityResult passes
 * the result to the billing helper, then the purchase listener starts consumption, and the consume
 * listener credits the item. onCreate must run before any static entry point is used.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.util.IabHelper;
import org.cocos2dx.lua.util.IabResult;
import org.cocos2dx.lua.util.Inventory;
import org.cocos2dx.lua.util.Purchase;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every static entry point dereferences s_instance, which only onCreate sets, so calling one
 * before the activity is created throws a NullPointerException.
 */
public class AppActivity extends Cocos2dxActivity{

    /**
     * Filled from the WiFi address in debug builds only, so in release builds getLocalIpAddress
     * keeps returning 0.0.0.0.
     */
    static String hostIPAdress = "0.0.0.0";
    private AdView adView;
    /**
     * Holds the banner AdView as the content of popUp; hideBannerAd removes the view from it
     * again.
     */
    private LinearLayout layout;
    /**
     * Replaced by a new PopupWindow on every showBannerAd call; hideBannerAd dismisses whichever
     * one was made last.
     */
    private PopupWindow popUp;
    /**
     * An empty wrap-content view added in onCreate; it exists only as the anchor that showBannerAd
     * passes to showAtLocation.
     */
    private LinearLayout mainLayout;
    
    /**
     * Set by displayAd("GameEnd") only when an interstitial is actually shown, so that onAdClosed
     * ends the process instead of loading the next ad.
     */
    static boolean gameEnd = false;
    static boolean isShowAd = true;
    final static String TAG = "Cookie";
    static int adCallbackFunction;

    private CallbackManager callbackManager = null;
    private AccessTokenTracker accessTokenTracker = null;
    /**
     * The one activity reached by all static methods and by the billing callbacks that run UI
     * work.
     */
    private static AppActivity s_instance = null;
    /**
     * Static so displayAd can reach it; initAd must create it before requestNewInterstitial calls
     * loadAd on it.
     */
    private static InterstitialAd mInterstitialAd;
    IabHelper mHelper;
    /**
     * Shown after a purchase succeeds and dismissed by the consume listener on both success and
     * failure.
     */
    private ProgressDialog pd;
    /**
     * Non-null exactly while this activity holds its bright-screen lock; onPause releases it and
     * sets it to null, and onResume reacquires it.
     */
    PowerManager.WakeLock mWakeLock;

    /**
     * Records the handler passed to the most recent getInvitableFriends call that had a token.
     */
    private static int callback_instance;
    /**
     * getInvitableFriends adds the id of each parsed friend and never clears the list, so ids pile
     * up across repeated calls.
     */
    static ArrayList<String> invite_ids = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Set first, because the listeners and static helpers created below all reach the activity
        // through this field.
        s_instance = this;
         //lock screen
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
        // Acquired here so that the first onResume finds mWakeLock non-null and does not take a
        // second lock.
        mWakeLock.acquire();

        //init facebook
        FacebookSdk.sdkInitialize(getApplicationContext());
        // For each signing certificate of the named package, computes a SHA digest and logs it as
        // Base64, the key-hash form Facebook app settings ask for. If that package is not
        // installed, only "Name not found." is logged.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.ixronia.game.cookie", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(TAG, Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Name not found.");
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, "NoSuchAlgorithmException.");
        }

        //init umeng touch
        MobclickAgent.setDebugMode(false);
        // Starts Umeng game analytics; the rec* methods and the consume listener report to it
        // later.
        UMGameAgent.init(this);

        //init facebook login
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldToken,
                    AccessToken newToken) {
                // A null new token means the session ended, so Lua's facebookCallback receives
                // "logout_success" before the state is reconciled.
                if (newToken == null) {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("facebookCallback", "logout_success");
                    Log.d("FACEBOOK", "---- tracker facebook log out");
                }
                // Lets onLoginStateChanged log in or out again when the two login checks it
                // compares disagree.
                onLoginStateChanged(oldToken, newToken);
            }
        };

        // This manager only receives login results because onActivityResult forwards every result
        // to it before billing gets its turn.
        callbackManager = CallbackManager.Factory.create();
        // Each outcome reaches Lua through the single global facebookCallback as one of
        // "login_success", "login_cancel" or "login_error".
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("facebookCallback", "login_success");
                Log.d(TAG, "facebook login success");
                // Makes later token changes, including a logout, reach the tracker above, which
                // reports them to Lua.
                accessTokenTracker.startTracking();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "facebook login cancel");
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("facebookCallback", "login_cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(TAG, "facebook login error");
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("facebookCallback", "login_error");
            }
        });

        // The inbound app-link target is only logged; nothing else reads it.
        Uri targetUrl =
                AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
            Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
        }

    	//init billing
        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAic+810NjKfLDF9DizStGH4yT42l/53lnichdV2k4h/ToK305PComZZbRNc06f3UJm2JrVx4PFBe70sFWO5r6p2srl3r6oqEEd79tAzY6nf7wD2K+Ezn8jFH7/l1m0kJFN72R8pxFyp+WIaHnIBuqXmqwlmZ+Dher0blggdzPthuaMAa0ks7v9XuJRnGb4kMxnB/XXz9RcP3ZqSDmqXyugJuhCD/1pPifsQU0BBQhHV9jBc5KO8phoykpuBmhm+DMSWuy2fwbWq5oRGlPW9i7IDhOInDN0B4r1vMC41ZFlwlaVZ3bQKKAD6oTipzpdOBLfeVhKkvXqIti5mDkGq30EQIDAQAB";

        Log.d(TAG, "Creating IAB helper.");
        // Built with the app's Base64 public key. Setup runs asynchronously and reports through
        // the listener passed to startSetup.
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                // On a setup failure the user sees an alert and no inventory is queried, so any
                // purchase still owned stays unconsumed for now.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // onDestroy may have disposed and nulled the helper before this asynchronous setup
                // finished.
                if(mHelper == null){
                	return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Looks up items owned from earlier runs, for example a purchase whose consumption
                // never completed, so that mGotInventoryListener can consume and credit them.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });

        // initAd creates mInterstitialAd, so it has to run before requestNewInterstitial loads an
        // ad into it.
        initAd();
        requestNewInterstitial();
        // Created once and kept for the activity's lifetime; showBannerAd loads new requests into
        // this same view.
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        layout = new LinearLayout(this);
        mainLayout = new LinearLayout(this);
        // Must be in the view tree before showBannerAd uses it as the anchor window for the popup.
        addContentView(mainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    	// Native code chooses the orientation; either way the sensor may flip the screen only
    	// within that orientation.
    	if(AppActivity.nativeIsLandScape()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // Debug builds keep the screen on, insist on a local network and record the device's WiFi
        // address.
        if(AppActivity.nativeIsDebug()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Only WiFi, or Ethernet where the platform defines it, counts as connected; mobile
            // data alone makes the warning appear.
            if (!isNetworkConnected()) {
                AlertDialog.Builder build = new AlertDialog.Builder(AppActivity.this);
                build.setTitle("Warning");
                build.setMessage("Please open WIFI for debuging...");
                build.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens WiFi settings and then ends this process, so the game must be
                        // started again once WiFi is on. Cancel only closes the dialog.
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        finish();
                        System.exit(0);
                    }
                });
                build.setNegativeButton("Cancel", null);
                build.setCancelable(true);
                build.show();
            }
            // Runs at once without waiting for the dialog, so with no WiFi connection the stored
            // address becomes 0.0.0.0.
            hostIPAdress = getHostIpAddress();
        }
    }

    /**
     * Called once with the startup inventory. Each of the six known SKUs found owned is consumed,
     * and the consume listener then credits it to Lua exactly like a new purchase.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {

            Log.d(TAG, "Query inventory finished.");
            // Billing callbacks can arrive after onDestroy has nulled the helper; returning avoids
            // using a disposed helper.
            if(mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");


            // The same look-up, check and consume step repeats for each SKU; to add a product, add
            // a block here and a matching branch in mConsumeFinishedListener.
            Purchase c1Purchase = inventory.getPurchase("coin_1");
            if (c1Purchase != null && verifyDeveloperPayload(c1Purchase)) {
                Log.d(TAG, "We have bought coin_1. Consuming it.");
                mHelper.consumeAsync(inventory.getPurchase("coin_1"), mConsumeFinishedListener);
            }

            Purchase c2Purchase = inventory.getPurchase("coin_2");
            if (c2Purchase != null && verifyDeveloperPayload(c2Purchase)) {
                Log.d(TAG, "We have bought coin_2. Consuming it.");
                mHelper.consumeAsync(inventory.getPurchase("coin_2"), mConsumeFinishedListener);
            }

            Purchase c3Purchase = inventory.getPurchase("coin_3");
            if (c3Purchase != null && verifyDeveloperPayload(c3Purchase)) {
                Log.d(TAG, "We have bought coin_3. Consuming it.");
                mHelper.consumeAsync(inventory.getPurchase("coin_3"), mConsumeFinishedListener);
            }

            Purchase c4Purchase = inventory.getPurchase("coin_4");
            if (c4Purchase != null && verifyDeveloperPayload(c4Purchase)) {
                Log.d(TAG, "We have bought coin_4. Consuming it.");
                mHelper.consumeAsync(inventory.getPurchase("coin_4"), mConsumeFinishedListener);
            }

            Purchase superSale1Purchase = inventory.getPurchase("supersale_1");
            if (superSale1Purchase != null && verifyDeveloperPayload(superSale1Purchase)) {
                Log.d(TAG, "We have bought supersale_1. Consuming it.");
                mHelper.consumeAsync(inventory.getPurchase("supersale_1"), mConsumeFinishedListener);
            }

            Purchase superSale2Purchase = inventory.getPurchase("supersale_2");
            if (superSale2Purchase != null && verifyDeveloperPayload(superSale2Purchase)) {
                Log.d(TAG, "We have bought supersale_2. Consuming it.");
                mHelper.consumeAsync(inventory.getPurchase("supersale_2"), mConsumeFinishedListener);
            }

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Receives the outcome of a launchPurchaseFlow started by buyDiamond or buySuperSale, once
        // onActivityResult has passed it to the helper.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (mHelper == null) return;

            // Cancellation and other failures both send "-1" to Lua's nativePaySuccess; the two
            // branches differ only in the log text.
            if (result.isFailure()) {
                int response = result.getResponse();
                if(response == IabHelper.IABHELPER_USER_CANCELLED){
                	Log.d(TAG, "user cancel purchase"); 
                    s_instance.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("nativePaySuccess", "-1");
                            } catch (ActivityNotFoundException e) {
                                Log.d("UserReview", e.getMessage());
                            }
                        }
                    });
                }else{ 
                	Log.d(TAG, "purchase fail"); 
                    s_instance.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("nativePaySuccess", "-1");
                            } catch (ActivityNotFoundException e) {
                                Log.d("UserReview", e.getMessage());
                            }
                        }
                    });
                }

                return;
            }

            // Because verifyDeveloperPayload returns true, this branch is never taken.
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(TAG, "Purchase successful.");


            // Keeps the user waiting while consumption runs; a second tap on buy cannot start
            // during this modal dialog.
            pd = ProgressDialog.show( AppActivity.this, "Cookie Crush", "Processing order,please wait...");
            // The item is credited only after consumption succeeds, so a consumption failure
            // leaves it owned for the next inventory query to retry.
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Shared by the purchase path and the startup inventory path; on success it maps the SKU
        // to a Lua result code and an analytics payment.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if(mHelper == null) return;

            if (result.isSuccess()) {
                // no progress dialog exists when consuming purchases found by the inventory query
                if (pd != null) {
                    pd.dismiss();
                }

                // Lua result codes are "1" to "4" for coin_1 to coin_4, "7" for supersale_1 and
                // "8" for supersale_2. Failures elsewhere use "-1".
                if(purchase.getSku().equals("coin_1")){
                    Log.d(TAG, "Consume 10 coins.");
                    s_instance.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // The arguments follow recPay's order of money, amount and
                                // channel. For coin_1 that is money 1 and an amount of 10 coins on
                                // channel 21.
                                UMGameAgent.pay(1,10,21);
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("nativePaySuccess", "1");
                            } catch (ActivityNotFoundException e) {
                                Log.d("UserReview", e.getMessage());
                            }
                        }
                    });
                }else if(purchase.getSku().equals("coin_2")){
                    Log.d(TAG, "Consume 55 coins.");
                    s_instance.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                UMGameAgent.pay(5,55,21);
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("nativePaySuccess", "2");
                            } catch (ActivityNotFoundException e) {
                                Log.d("UserReview", e.getMessage());
                            }
                        }
                    });
                }else if(purchase.getSku().equals("coin_3")){
                    Log.d(TAG, "Consume 135 coins.");
                    s_instance.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                UMGameAgent.pay(10,135,21);
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("nativePaySuccess", "3");
                            } catch (ActivityNotFoundException e) {
                                Log.d("UserReview", e.getMessage());
                            }
                        }
                    });
                }else if(purchase.getSku().equals("coin_4")){
                    Log.d(TAG, "Consume 500 coins.");
                    s_instance.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                UMGameAgent.pay(30,500,21);
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("nativePaySuccess", "4");
                            } catch (ActivityNotFoundException e) {
                                Log.d("UserReview", e.getMessage());
                            }
                        }
                    });
                }else if(purchase.getSku().equals("supersale_1")){
                    Log.d(TAG, "Consume supersale_1.");
                    s_instance.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // Supersale items record an amount of 0, so only their money
                                // values, 1 and 3, separate them in analytics.
                                UMGameAgent.pay(1,0,21);
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("nativePaySuccess", "7");
                            } catch (ActivityNotFoundException e) {
                                Log.d("UserReview", e.getMessage());
                            }
                        }
                    });
                }else if(purchase.getSku().equals("supersale_2")){
                    Log.d(TAG, "Consume supersale_2.");
                    s_instance.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                UMGameAgent.pay(3,0,21);
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("nativePaySuccess", "8");
                            } catch (ActivityNotFoundException e) {
                                Log.d("UserReview", e.getMessage());
                            }
                        }
                    });
                }else {
                    // An unrecognised SKU gets only an alert; Lua receives no nativePaySuccess
                    // call for it.
                    alert("Error,purchaseed unknown item");
                }
            }
            else {
                // On failure the user sees an alert and Lua is not notified. The progress dialog
                // is closed here as well so the screen is not left blocked.
                complain("Error while consuming: " + result);
                if (pd != null) {
                    pd.dismiss();
                }
            }
            Log.d(TAG, "End consumption flow.");
        }
    };


    /**
     * Writes the message to the error log and then shows the same text to the user through alert.
     */
    void complain(String message) {
        Log.e(TAG, "**** Cookie GP Error: " + message);
        alert("Error: " + message);
    }

    /**
     * Builds and shows a modal dialog whose single OK button just closes it.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }
    
    
    /** Accepts every purchase; the developer payload is not checked. */
    boolean verifyDeveloperPayload(Purchase p) {
    	return true;
    }
    
    /**
     * Facebook's callback manager sees every result first. Then the billing helper handles its own
     * purchase request code, and anything it declines goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);


        // After onDestroy has nulled mHelper, every result, Facebook's included, is ignored here.
        if(mHelper == null) return;

        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }

        Log.d(TAG, "onActivityResult handle finished.");

    }

    /**
     * Types 1 to 4 buy coin_1 to coin_4, and any other value does nothing. All purchases use
     * request code 10001 and an empty developer payload, and the result arrives in
     * mPurchaseFinishedListener.
     */
    public static void buyDiamond(final int type) {
        // Cleared before the purchase screen opens; unlike buyDiamond, buySuperSale leaves this
        // flag unchanged.
        isShowAd = false;

        if(type == 1) {
            s_instance.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        s_instance.mHelper.launchPurchaseFlow(s_instance, "coin_1", 10001, s_instance.mPurchaseFinishedListener, "");
                    } catch (ActivityNotFoundException e) {
                        Log.d("UserReview", e.getMessage());
                    }

                }
            });
        }else if(type == 2) {
            s_instance.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        s_instance.mHelper.launchPurchaseFlow(s_instance, "coin_2", 10001, s_instance.mPurchaseFinishedListener, "");
                    } catch (ActivityNotFoundException e) {
                        Log.d("UserReview", e.getMessage());
                    }

                }
            });
        }else if(type == 3) {
            s_instance.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        s_instance.mHelper.launchPurchaseFlow(s_instance, "coin_3", 10001, s_instance.mPurchaseFinishedListener, "");
                    } catch (ActivityNotFoundException e) {
                        Log.d("UserReview", e.getMessage());
                    }

                }
            });
        }else if(type == 4) {
            s_instance.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        s_instance.mHelper.launchPurchaseFlow(s_instance, "coin_4", 10001, s_instance.mPurchaseFinishedListener, "");
                    } catch (ActivityNotFoundException e) {
                        Log.d("UserReview", e.getMessage());
                    }

                }
            });
        }

    }

    /**
     * Type 1 buys supersale_1 and type 2 buys supersale_2; other values do nothing.
     */
    public static void buySuperSale(final int type) {

        if(type == 1) {
            s_instance.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        s_instance.mHelper.launchPurchaseFlow(s_instance, "supersale_1", 10001, s_instance.mPurchaseFinishedListener, "");
                    } catch (ActivityNotFoundException e) {
                        Log.d("UserReview", e.getMessage());
                    }

                }
            });
        }else if(type == 2) {
            s_instance.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        s_instance.mHelper.launchPurchaseFlow(s_instance, "supersale_2", 10001, s_instance.mPurchaseFinishedListener, "");
                    } catch (ActivityNotFoundException e) {
                        Log.d("UserReview", e.getMessage());
                    }

                }
            });
        }

    }
    
    /**
     * Opens this app's own store page through a market: URI. If no app can handle it, the
     * ActivityNotFoundException is only logged.
     */
    public static void reviewGame() {
    	isShowAd = false;
        s_instance.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    String appPckName = s_instance.getPackageName();
                    Uri uri = Uri.parse("market://details?id=" + appPckName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    s_instance.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.d("UserReview", e.getMessage());
                }

            }
        });
    }

    /**
     * The level hooks below pass the level number as a decimal string, for example 12 becomes
     * "12", to Umeng's level start, fail and finish events.
     */
    public static void recStartLevel(int lv) {
        UMGameAgent.startLevel(Integer.toString(lv));
    }

    public static void recFailLevel(int lv) {
        UMGameAgent.failLevel(Integer.toString(lv));
    }

    public static void recFinishLevel(int lv) {
        UMGameAgent.finishLevel(Integer.toString(lv));
    }

    /**
     * Forwards the payment unchanged; the consume listener makes the same call itself for in-app
     * purchases.
     */
    public static void recPay(int money, int amount, int channel) {
        UMGameAgent.pay(money, amount, channel);
    }

    public static void recBuy(String name, int amount, int price) {
        UMGameAgent.buy(name, amount, price);
    }

    public static void recPlayerLevel(int level) {
        UMGameAgent.setPlayerLevel(level);
    }

    /**
     * Shows the interstitial if one is loaded. With "GameEnd" the process ends either when that ad
     * closes, through gameEnd and onAdClosed, or at once when no ad is ready. Any other string
     * only shows the ad.
     */
    public static void displayAd(final String s) {
        s_instance.runOnUiThread(new Runnable() {
            public void run() {
                Log.e("instance", "display ad");
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    Log.e("instance", "display ad1");
                    mInterstitialAd.show();

                    if(s.equals("GameEnd")) {
                        gameEnd = true;
                    }
                }else {
                    Log.e(TAG, "display ad2");
                    if(s.equals("GameEnd")) {
                        Log.e(TAG, "game exit");
                        s_instance.finish();
                        System.exit(0);
                    }
                }
            }
        });
    }

    /**
     * Each closed ad either ends the game, when gameEnd is set, or starts loading the next one, so
     * one ad is always being loaded for displayAd.
     */
    private void initAd() {
        Log.e("instance", "init ad");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (gameEnd) {
                    finish();
                    System.exit(0);
                } else {
                    requestNewInterstitial();
                }
            }
        });
    }

    /**
     * Loads without waiting; isLoaded in displayAd stays false until the load completes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Removing adView from layout is needed so the next showBannerAd can add it again, because a
     * view can have only one parent.
     */
    public static void hideBannerAd() {
        s_instance.runOnUiThread(new Runnable() {
            public void run() {
                s_instance.layout.removeView(s_instance.adView);
                if (s_instance.popUp != null) s_instance.popUp.dismiss();
            }
        });
    }

    /**
     * Each call makes a new popup, puts adView in layout and anchors the popup to the bottom of
     * mainLayout's window. hideBannerAd must run between two calls, or adView would still have a
     * parent.
     */
    public static void showBannerAd() {
        s_instance.runOnUiThread(new Runnable() {
            public void run() {
                s_instance.popUp = new PopupWindow(s_instance);
                // The 320 by 50 size is overridden by the wrap-content window layout mode set
                // next, so the popup takes the banner's measured size.
                s_instance.popUp.setWidth(320);
                s_instance.popUp.setHeight(50);
                s_instance.popUp.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                s_instance.popUp.setClippingEnabled(false);

                ViewGroup.MarginLayoutParams params =
                        new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);

                s_instance.layout.setOrientation(LinearLayout.VERTICAL);
                
                s_instance.layout.addView(s_instance.adView, params);

                s_instance.popUp.setContentView(s_instance.layout);
                 
                
                AdRequest adRequest = new AdRequest.Builder().build();

                s_instance.adView.loadAd(adRequest);

                // Needs mainLayout to be attached to a window, which onCreate arranges with
                // addContentView.
                s_instance.popUp.showAtLocation(s_instance.mainLayout, Gravity.BOTTOM, 0, 0);
                s_instance.popUp.update();

            }
        });

    }

    private static native void nativePaySuccess(String result);
    private static native void facebookCallback(String data);
    private static native void addInvitableFriend(String data);

    /**
     * Implemented in native code; onCreate reads both to choose the orientation and whether the
     * debug setup runs.
     */
    private static native boolean nativeIsDebug();
    private static native boolean nativeIsLandScape();

    /**
     * Facebook
     */

    public static void loginFacebook() {

        // Starts login with read permissions for the profile and friend list; the outcome arrives
        // through the callback registered in onCreate.
        LoginManager.getInstance().logInWithReadPermissions(s_instance, Arrays.asList("public_profile", "user_friends"));

    }

    public static void logoutFacebook() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Any current token counts as logged in; its expiry is not checked here.
     */
    public static boolean isFacebookLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    /**
     * Compares FacebookLogin's token check with the SDK's current token and, when they disagree,
     * logs in or out so that the two agree.
     */
    public void onLoginStateChanged(AccessToken oldToken, AccessToken currentToken)
    {
        boolean isFBLoggedIn = isFacebookLoggedIn();

        // if we logged in thru FB mobile app,
        // launch the webview version as well
        if (FacebookLogin.isAccessTokenValid() && !isFBLoggedIn) {
            loginFacebook();
        }

        // if we logged out thru FB mobile app,
        // launch the webview version as well
        else if (!FacebookLogin.isAccessTokenValid() && isFBLoggedIn) {
            logoutFacebook();
        }
    }

    /**
     * Returns "NoPicture" when no token exists. Otherwise it returns a Graph URL for a 55 by 55
     * picture of the user, which differs from the small-picture URL that is logged.
     */
    public static String getFacebookProfilePictureUrl() {
        String pictureUrl = "";
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null) {
           pictureUrl = "NoPicture";
        } else {
            Log.d(TAG, "http://graph.facebook.com/" + accessToken.getUserId() + "/picture?type=small");
            pictureUrl = "http://graph.facebook.com/" + accessToken.getUserId() + "/picture?width=55&height=55";
        }
        return pictureUrl;
    }

    /**
     * Shares only when publish permission is already granted; otherwise it asks for that
     * permission, and the caller has to call again to share.
     */
    public static void share1() {
        if (FacebookLogin.isPermissionGranted(FacebookLoginPermission.PUBLISH_ACTIONS)) {
            Sharing.shareViaDialog(s_instance, "Cookie Crush", "Cookie Crush", "ff", "https://developers.facebook.com");
        } else {
            FacebookLogin.requestPermission(FacebookLoginPermission.PUBLISH_ACTIONS, s_instance);
        }
    }

    /**
     * Asks for publish permission through a second login; the result goes to the same login
     * callback.
     */
    public static void share2() {
        LoginManager.getInstance().logInWithPublishPermissions(s_instance, Arrays.asList("publish_actions"));
    }

    /**
     * Does nothing without a token. Otherwise it fetches invitable friends in the background,
     * sends the count to Lua's setFriendNum and then sends one addFriend call per friend.
     */
    public static void getInvitableFriends(int handler) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) return;

        callback_instance = handler;

        // executeAndWait blocks until the network call finishes, so it runs on its own thread
        // instead of the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    AccessToken token = AccessToken.getCurrentAccessToken();
                    GraphRequest request = new GraphRequest(token, token.getUserId() + "/invitable_friends", null,
                            HttpMethod.GET, new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            Log.e(TAG,"----------get invitable friends callback");
                            try {

                                // With no JSON body or no "data" array, f_list is null. Its length
                                // call then throws into the outer catch, and Lua receives neither
                                // a count nor any friends.
                                JSONArray f_list = response.getJSONObject().optJSONArray("data");

                                // The count is sent before any entries, so it still includes
                                // friends that are skipped below for missing fields.
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("setFriendNum", String.valueOf(f_list.length()));

                                for (int i = 0; i < f_list.length(); i++) {
                                    try {
                                        JSONObject fl = f_list.getJSONObject(i);
                                        JSONObject pic_obj = fl.getJSONObject("picture");
                                        JSONObject data_obj = pic_obj.getJSONObject("data");

                                        String str_id = fl.getString("id");
                                        String str_url = data_obj.getString("url");
                                        String str_name = fl.getString("name");

                                        System.out.println("------fb id=" + str_id);
                                        System.out.println("------fb user name=" + str_name);
                                        System.out.println("------fb user image url ="+ str_url);


                                        // Each friend is sent as id, name and picture URL joined
                                        // with "#", for example "42#Name#url".
                                        String str = str_id + "#" + str_name + "#" + str_url;
                                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("addFriend", str);
                                        invite_ids.add(str_id);

                                        // Spaces the Lua calls 10 ms apart; 100 friends add about
                                        // one second.
                                        Thread.sleep(10);

                                    } catch (Exception e) {
                                        // A friend without an id, a name or a nested
                                        // picture.data.url is skipped without stopping the loop.
                                        continue;
                                    }
                                }

                            } catch (Exception e) {
                                System.out.println("Exception=" + e);
                                e.printStackTrace();
                            }
                        }
                    });

                    request.executeAndWait();

                } catch (ActivityNotFoundException e) {
                    Log.d("UserReview", e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Opens a game-request dialog limited to friends who do not use the app yet; the user picks
     * the recipients in the dialog.
     */
    public static void inviteFriends(String ids) {

        Log.d("-----invite_ids %s", ids);

        GameRequestDialog requestDialog = new GameRequestDialog(s_instance);
        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle("Invite Friends")
                .setMessage("invite friend")
                .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                .build();

        requestDialog.show(content);
    }

    /**
     * Reacquires the wake lock only when onPause released it, so a lock is never taken twice.
     */
    @Override
    protected void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);

        if(mWakeLock == null) {
            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
            mWakeLock.acquire();
        }
    }

    /**
     * Releases the lock and sets it to null so onResume knows it must take a new one.
     */
    @Override
    protected void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);

        if(mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Disposing and nulling mHelper makes the billing listeners' null guards return for any
     * callback that arrives late.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // very important:
        if (mHelper != null) {
        	mHelper.dispose();
        	mHelper = null;
        }
        
        if(mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        accessTokenTracker.stopTracking();
    }



    //show message from c++
    public static void showError(final String s) {
        // Posted to the UI thread so it can be called from any thread; the Toast stays up for the
        // long duration.
        s_instance.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(s_instance, s, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Returns true only when the active network is WiFi, or Ethernet where the platform defines
     * it; no active network returns false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            // get all network info
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            List<Integer> networkTypes = new ArrayList<Integer>();
            networkTypes.add(ConnectivityManager.TYPE_WIFI);

            try {
                // Read by reflection so the method also works on platforms that lack this
                // constant, in which case only WiFi counts.
                int TYPE_ETHERNET = ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET").getInt(null);
                networkTypes.add(TYPE_ETHERNET);
            } catch (NoSuchFieldException je) {

            } catch (IllegalAccessException iae) {
                // An inaccessible field is treated as a fatal error, unlike a missing one.
                throw new RuntimeException(iae);
            }

            if (networkInfo != null && networkTypes.contains(networkInfo.getType())) {
                return true;
            }

        }
        // not connected to the internet
        return false;
    }

    /**
     * The platform stores the IPv4 address with its first octet in the lowest byte, so the bytes
     * are read from low to high.
     */
    public String getHostIpAddress() {
         WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
         WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
         int ip = wifiInfo.getIpAddress();

         int ip1 = ip & 0xFF;
         ip = ip >>> 8;
         int ip2 = ip & 0xFF;
         ip = ip >>> 8;
         int ip3 = ip & 0xFF;
         ip = ip >>> 8;
         int ip4 = ip & 0xFF;
        return ip1 + "." + ip2
                + "." + ip3 + "."
                + ip4;
    }

    /**
     * Returns the address cached by onCreate rather than asking WifiManager again, so later
     * network changes are not reflected.
     */
    public static String getLocalIpAddress()
    {
    	return hostIPAdress;
    }
}
