/* Stand-in for the Facebook Android SDK (not rebuilt): the members the game calls. */
package com.facebook.share.model;

import android.os.Bundle;

public final class GameRequestContent {

    /**
     * The SDK's Filters also has APP_USERS; only APP_NON_USERS exists here.
     */
    public enum Filters {
        APP_NON_USERS
    }

    public final Bundle fields;

    private GameRequestContent(Bundle fields) {
        this.fields = fields;
    }

    public static class Builder {
        private final Bundle fields = new Bundle();

        public Builder setTitle(String title) {
            fields.putString("title", title);
            return this;
        }

        public Builder setMessage(String message) {
            fields.putString("message", message);
            return this;
        }

        public Builder setFilters(Filters filters) {
            fields.putString("filters", filters.name());
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(fields);
        }
    }
}
