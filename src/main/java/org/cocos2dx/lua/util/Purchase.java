/*
 * Parses the signed JSON once and keeps the raw text for toString. A missing productId throws
 * JSONException, while a missing purchaseToken becomes an empty string.
 */
package org.cocos2dx.lua.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, from the JSON data that the Play Store signs.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSku;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mSku = o.getString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() { return mSku; }
    String getToken() { return mToken; }

    @Override
    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
