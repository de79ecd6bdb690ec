/*
 * Records the level from each signal strength callback so it can be read later with getStrength.
 */
package com.dratevan.device.utility;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/**
 * Keeps the latest signal strength level (0 to 4) that the telephony service reports.
 */
public class MobiPhoneStateListener extends PhoneStateListener {

    /**
     * Stays 0 until the listener is registered with the telephony service and a first callback
     * arrives.
     */
    private int strength = 0;

    public MobiPhoneStateListener(Context context) {
        super();
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        strength = signalStrength.getLevel();
    }

    public int getStrength() {
        return strength;
    }
}
