// Stand-in for xLog FileLastModifiedCleanStrategy: delete files not modified for maxTimeMillis.
package com.elvishew.xlog.printer.file.clean;

import java.io.File;

public class FileLastModifiedCleanStrategy implements CleanStrategy {
    private final long maxTimeMillis;

    public FileLastModifiedCleanStrategy(long maxTimeMillis) {
        this.maxTimeMillis = maxTimeMillis;
    }

    @Override
    public boolean shouldClean(File file) {
        return System.currentTimeMillis() - file.lastModified() > maxTimeMillis;
    }
}
