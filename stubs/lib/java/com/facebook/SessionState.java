// Stand-in for the Facebook SDK's session state: the states a session goes through.
package com.facebook;

/** State of a {@link Session}. */
public enum SessionState {
    CREATED,
    OPENED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
