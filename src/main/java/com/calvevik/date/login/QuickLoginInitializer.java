package com.calvevik.date.login;

import android.content.Context;

import com.meldetro.thirdplatform.onekey.OneClickAuthManager;

import org.json.JSONObject;

/**
 * Prepares the carrier one-tap login on the login select screen: creates the carrier SDK and
 * reports the network it sees (operator and data connection) to the listener.
 */
public class QuickLoginInitializer {

    public interface LogListener {
        void onLogMessage(String message);
    }

    private final LogListener listener;

    public QuickLoginInitializer(LogListener listener) {
        this.listener = listener;
    }

    public void init(Context context) {
        OneClickAuthManager manager = OneClickAuthManager.getInstance(context);
        JSONObject network = manager.getNetworkInfo(context);
        if (listener != null) {
            listener.onLogMessage("quick login network: " + network);
        }
    }
}
