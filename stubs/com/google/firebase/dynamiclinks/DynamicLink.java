/*
 * Stand-in for Firebase Dynamic Links' link builder (see FirebaseDynamicLinks).
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class DynamicLink {

    public static class Builder {
        private Uri longLink;

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        /**
         * Fails when the long link has no link to open.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            String link = longLink == null ? null : longLink.getQueryParameter("link");
            if (link == null || link.isEmpty()) {
                return Tasks.forException(new IllegalArgumentException("The long link has no link to open: " + longLink));
            }
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(longLink.toString().getBytes(StandardCharsets.UTF_8));
                StringBuilder path = new StringBuilder();
                int length = suffix == ShortDynamicLink.Suffix.SHORT ? 4 : 17;
                for (int i = 0; path.length() < length; i++) {
                    path.append(ALPHABET.charAt((digest[i] & 0xff) % ALPHABET.length()));
                }
                final Uri shortLink = new Uri.Builder().scheme(longLink.getScheme()).authority(longLink.getAuthority())
                        .path(path.toString()).build();
                // The task is already complete when returned, unlike Firebase, whose task finishes
                // only when its server answers.
                return Tasks.forResult((ShortDynamicLink) new ShortDynamicLink() {
                    @Override
                    public Uri getShortLink() {
                        return shortLink;
                    }
                });
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }

        private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    }
}
