package com.calvevik.realidentity;

/**
 * Outcome of a real-person verification; code carries the vendor's result code of the last check.
 */
public enum IdentityResult {
    AUDIT_PASS,
    AUDIT_FAIL,
    AUDIT_NOT,
    AUDIT_EXCEPTION,
    AUDIT_IN_AUDIT;

    public int code;

    public boolean isPassed() {
        return this == AUDIT_PASS;
    }
}
