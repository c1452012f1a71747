/*
 * Holds an API error's status code and detail text; displayString prefers the detail and falls
 * back to the code.
 */
package com.brinezo.gift.client.models;

public class DCError {

    public String detail;
    public int status_code;

    @Override
    public String toString() {
        return "DCError:" + status_code + ":" + detail;
    }

    public String displayString() {
        return detail != null ? detail : String.valueOf(status_code);
    }
}
