// Stand-in for Android_CN_OAID IGetter: the OAID or the reason it could not be had.
package com.github.gzuliyujiang.oaid;

public interface IGetter {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
