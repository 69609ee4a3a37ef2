/*
 * Holds one mutable boolean flag, set in the constructor and read or replaced through its getter
 * and setter.
 */
package com.calvevik.date.eventbus;

/**
 * 提现状态事件
 */
public class WithdrawEvent {
    private boolean isWithdraw;

    public WithdrawEvent(boolean isWithdraw) {
        this.isWithdraw = isWithdraw;
    }

    public boolean isWithdraw() {
        return isWithdraw;
    }

    public void setWithdraw(boolean withdraw) {
        isWithdraw = withdraw;
    }
}
