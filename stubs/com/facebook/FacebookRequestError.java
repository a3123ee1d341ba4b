/*
 * Stand-in for the Facebook Android SDK (not rebuilt): the members the game calls.
 * GraphAPICallback names this type; nothing in the game reads one.
 */
package com.facebook;

public final class FacebookRequestError {
}
