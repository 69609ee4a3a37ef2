// Stand-in for xLog FileSizeBackupStrategy: roll over once the file reaches maxSize bytes.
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
