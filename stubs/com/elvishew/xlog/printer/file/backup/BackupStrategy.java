// Stand-in for xLog com.elvishew.xlog.printer.file.backup.BackupStrategy: when a log file is full.
package com.elvishew.xlog.printer.file.backup;

import java.io.File;

public interface BackupStrategy {
    boolean shouldBackup(File file);
}
