/*
 * Gives a UUID that stays fixed for the install: the first call makes a random one and stores it
 * in the private "device_id" preferences, and later calls, from any instance, read it back.
 */
package com.brinezo.gift.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random UUID made on first use and kept in preferences, so it stays the same for this install.
 */
public class DeviceUuidFactory {

    private final SharedPreferences preferences;

    public DeviceUuidFactory(Context context) {
        preferences = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
    }

    public UUID getDeviceUuid() {
        String id = preferences.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes before it returns, so an id that has been handed out is already stored
            // for the next instance.
            preferences.edit().putString("device_id", id).commit();
        }
        return UUID.fromString(id);
    }
}
