// Stand-in for xLog com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy: a file is full at a size.
package com.elvishew.xlog.printer.file.backup;

import java.io.File;

public class FileSizeBackupStrategy implements BackupStrategy {
    private final long maxSize;

    public FileSizeBackupStrategy(long maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public boolean shouldBackup(File file) {
        return file.length() > maxSize;
    }
}
