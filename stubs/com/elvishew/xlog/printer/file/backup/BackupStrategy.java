// Stand-in for xLog BackupStrategy: whether a log file should be rolled over.
package com.elvishew.xlog.printer.file.backup;

import java.io.File;

public interface BackupStrategy {
    boolean shouldBackup(File file);
}
