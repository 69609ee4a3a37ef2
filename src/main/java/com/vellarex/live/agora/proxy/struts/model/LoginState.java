/*
 * Carries a login outcome (success, failure, or failure from an expired token) plus an error code
 * that stays -1 unless set.
 */
package com.vellarex.live.agora.proxy.struts.model;

public class LoginState {
    public boolean mSuccess;
    public boolean mTokenExpired;
    public int errorCode = -1;

    public LoginState(boolean success, boolean mTokenExpired) {
        this.mSuccess = success;
        this.mTokenExpired = mTokenExpired;
    }

    public static LoginState success() {
        return new LoginState(true, false);
    }

    /**
     * Changes this instance and returns it, so it chains onto a factory: fail().withErrorCode(5)
     * gives mSuccess false and errorCode 5.
     */
    public LoginState withErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public static LoginState fail() {
        return new LoginState(false, false);
    }

    public static LoginState tokenExpired() {
        return new LoginState(false, true);
    }

    @Override
    public String toString() {
        return "LoginState{" +
                "mSuccess=" + mSuccess +
                ", mTokenExpired=" + mTokenExpired +
                ", errorCode=" + errorCode +
                '}';
    }
}
