package org.cocos2dx.lua;

/**
 * Facebook login permissions that the game asks for.
 */
public enum FacebookLoginPermission {
    PUBLISH_ACTIONS("publish_actions");

    final String permission;

    FacebookLoginPermission(String permission) {
        this.permission = permission;
    }
}
