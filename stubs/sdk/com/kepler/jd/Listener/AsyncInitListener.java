package com.kepler.jd.Listener;

/**
 * Stand-in for JD Kepler's AsyncInitListener: the answer to KeplerApiManager.asyncInitSdk.
 */
public interface AsyncInitListener {
    void onSuccess();

    void onFailure();
}
