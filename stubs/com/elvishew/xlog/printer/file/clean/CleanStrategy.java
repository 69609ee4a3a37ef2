// Stand-in for xLog CleanStrategy: whether an old log file should be deleted.
package com.elvishew.xlog.printer.file.clean;

import java.io.File;

public interface CleanStrategy {
    boolean shouldClean(File file);
}
