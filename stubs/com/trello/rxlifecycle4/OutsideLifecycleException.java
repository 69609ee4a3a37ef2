// Stand-in for RxLifecycle4 OutsideLifecycleException: binding was asked outside the lifecycle.
package com.trello.rxlifecycle4;

public class OutsideLifecycleException extends IllegalStateException {
    public OutsideLifecycleException(String detailMessage) {
        super(detailMessage);
    }
}
