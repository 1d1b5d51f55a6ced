package com.galteren.android.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Identifies the device to the core's API: a random id made once and kept in the app's
 * preferences, and the SIM's phone number when the app may read it.
 */
public class DeviceInfoHelper {

    private static final String FILE = "ec_device";
    private static final String DEVICE_UUID = "deviceUuid";

    /** Never null. */
    public String getDeviceUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        synchronized (DeviceInfoHelper.class) {
            String uuid = prefs.getString(DEVICE_UUID, null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                prefs.edit().putString(DEVICE_UUID, uuid).commit();
            }
            return uuid;
        }
    }

    /** Null when there is no SIM number or the app may not read it. */
    public String getSimNumber(Context context) {
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return null;
            }
            String number = telephonyManager.getLine1Number();
            return number == null || number.isEmpty() ? null : number;
        } catch (SecurityException e) {
            return null;
        }
    }
}
