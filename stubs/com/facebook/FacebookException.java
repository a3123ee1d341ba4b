/* Stand-in for the Facebook Android SDK (not rebuilt): the members the game calls. */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
