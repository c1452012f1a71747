/*
 * Delivers a parsed result object, such as a DCUser or DCUserProfile, together with any DCError.
 */
package com.brinezo.gift.client;

import com.brinezo.gift.client.models.DCError;

public interface DCApiCommonCallback {
    void onGetResult(Object result, DCError callError);
}
