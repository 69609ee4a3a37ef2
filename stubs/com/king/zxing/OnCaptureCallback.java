// Stand-in for zxing-lite v1 OnCaptureCallback: a scan result; true means the caller handled it.
package com.king.zxing;

public interface OnCaptureCallback {
    boolean onResultCallback(String result);
}
