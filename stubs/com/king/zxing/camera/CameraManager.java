// Stand-in for zxing-lite v1 CameraManager: keeps the open and torch state (there is no camera here).
package com.king.zxing.camera;

import android.content.Context;

public class CameraManager {
    private final Context context;
    private boolean open;
    private boolean torch;

    public CameraManager(Context context) {
        this.context = context;
    }

    public void openDriver() {
        open = true;
    }

    public void closeDriver() {
        open = false;
        torch = false;
    }

    public boolean isOpen() {
        return open;
    }

    public void setTorch(boolean newSetting) {
        torch = open && newSetting;
    }

    public boolean isTorch() {
        return torch;
    }
}
