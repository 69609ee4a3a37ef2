// Stand-in for Aliyun real-person verification com.alibaba.security.realidentity.RPResult: verification outcomes.
package com.alibaba.security.realidentity;

public enum RPResult {
    AUDIT_PASS(1), AUDIT_FAIL(2), AUDIT_NOT(-1), AUDIT_EXCEPTION(3), AUDIT_IN_AUDIT(0);

    public final int code;

    RPResult(int code) {
        this.code = code;
    }
}
