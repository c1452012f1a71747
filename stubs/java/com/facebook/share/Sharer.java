package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's sharer: only its result type is used.
 */
public interface Sharer {
    /**
     * Empty, without the SDK's post id.
     */
    class Result {
    }
}
