/*
 * Delivers one request's raw response text on success, or a DCError with null text on failure.
 */
package com.brinezo.gift.client;

import com.brinezo.gift.client.models.DCError;

public interface DCApiClientCallback {
    void onGetResult(String response, DCError callError);
}
