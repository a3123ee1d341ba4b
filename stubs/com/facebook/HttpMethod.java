/* Stand-in for the Facebook Android SDK (not rebuilt): the members the game calls. */
package com.facebook;

public enum HttpMethod {
    GET
}
