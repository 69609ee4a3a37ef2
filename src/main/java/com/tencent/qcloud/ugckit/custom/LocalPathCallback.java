/*
 * Callback that receives one chosen local file path.
 */
package com.tencent.qcloud.ugckit.custom;

public interface LocalPathCallback {
   void onPathChosen(String localPath);
}
