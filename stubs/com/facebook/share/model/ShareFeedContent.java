/* Stand-in for the Facebook Android SDK (not rebuilt): the members the game calls. */
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareFeedContent {

    /**
     * The SDK's content gives its values through getters such as getLinkName, not a public Bundle.
     */
    public final Bundle fields;

    private ShareFeedContent(Bundle fields) {
        this.fields = fields;
    }

    public static class Builder {
        private final Bundle fields = new Bundle();

        public Builder setLinkName(String linkName) {
            fields.putString("link_name", linkName);
            return this;
        }

        public Builder setLinkCaption(String linkCaption) {
            fields.putString("link_caption", linkCaption);
            return this;
        }

        public Builder setLinkDescription(String linkDescription) {
            fields.putString("link_description", linkDescription);
            return this;
        }

        public Builder setLink(String link) {
            fields.putString("link", link);
            return this;
        }

        public ShareFeedContent build() {
            return new ShareFeedContent(fields);
        }
    }
}
