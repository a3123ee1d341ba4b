/*
 * Declares a callback that receives either a Facebook Graph API response or its request error.
 */
package org.cocos2dx.lua;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;

/**
 * Facebook Graph API 回调接口
 */
public interface GraphAPICallback {

    void handleResponse(GraphResponse response);
    void handleError(FacebookRequestError error);
}
