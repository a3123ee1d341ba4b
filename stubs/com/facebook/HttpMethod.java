/* Stand-in for the Facebook Android SDK (a sign-in service, not rebuilt): only the members the game calls. */
package com.facebook;

public enum HttpMethod {
    GET
}
