/*
 * Callback contract for an authorization flow: start, result, cancel or failure.
 */
package com.meldetro.thirdplatform.api;

public interface AuthCallback {

    void onStart();

    void onResult(boolean ret, int which);

    void onCancel();

    void onFailure(String errorString);
}
