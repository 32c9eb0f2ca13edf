// Stand-in for the Facebook SDK's default audience: who sees what the app posts.
package com.facebook;

/** Audience of the app's posts. */
public enum SessionDefaultAudience {
    EVERYONE,
    FRIENDS,
    ONLY_ME
}
