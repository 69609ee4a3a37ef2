// Stand-in for xLog AndroidPrinter: prints to android.util.Log.
package com.elvishew.xlog.printer;

import android.util.Log;

public class AndroidPrinter implements Printer {
    @Override
    public void println(int logLevel, String tag, String msg) {
        Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, logLevel)), tag, msg);
    }
}
