// Stand-in for xLog FilePrinter: appends flattened lines to a file in a folder, rolling over and cleaning old files.
package com.elvishew.xlog.printer.file;

import com.elvishew.xlog.flattener.Flattener2;
import com.elvishew.xlog.flattener.PatternFlattener;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.backup.BackupStrategy;
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy;
import com.elvishew.xlog.printer.file.clean.CleanStrategy;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.elvishew.xlog.printer.file.naming.FileNameGenerator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FilePrinter implements Printer {
    private final String folderPath;
    private final FileNameGenerator fileNameGenerator;
    private final BackupStrategy backupStrategy;
    private final CleanStrategy cleanStrategy;
    private final Flattener2 flattener;

    private FilePrinter(Builder builder) {
        folderPath = builder.folderPath;
        fileNameGenerator = builder.fileNameGenerator;
        backupStrategy = builder.backupStrategy;
        cleanStrategy = builder.cleanStrategy;
        flattener = builder.flattener;
    }

    /**
     * Unlike xLog, which queues lines for a background worker thread, this stub writes each line
     * on the calling thread and reopens the file every time. It also checks every file in the
     * folder against the clean strategy on each call, and it never asks the FileNameGenerator
     * whether file names change.
     */
    @Override
    public synchronized void println(int logLevel, String tag, String msg) {
        long now = System.currentTimeMillis();
        File folder = new File(folderPath);
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        if (cleanStrategy != null) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile() && cleanStrategy.shouldClean(f)) {
                        f.delete();
                    }
                }
            }
        }
        File file = new File(folder, fileNameGenerator.generateFileName(logLevel, now));
        if (backupStrategy != null && file.exists() && backupStrategy.shouldBackup(file)) {
            File backup = new File(folder, file.getName() + ".bak");
            backup.delete();
            file.renameTo(backup);
        }
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(flattener.flatten(now, logLevel, tag, msg).toString());
            writer.write('\n');
        } catch (IOException ignored) {
        }
    }

    public static class Builder {
        final String folderPath;
        FileNameGenerator fileNameGenerator = new DateFileNameGenerator();
        BackupStrategy backupStrategy = new FileSizeBackupStrategy(1024 * 1024);
        CleanStrategy cleanStrategy;
        Flattener2 flattener = new PatternFlattener("{d} {l}/{t}: {m}");

        public Builder(String folderPath) {
            this.folderPath = folderPath;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        public Builder backupStrategy(BackupStrategy strategy) {
            backupStrategy = strategy;
            return this;
        }

        public Builder cleanStrategy(CleanStrategy strategy) {
            cleanStrategy = strategy;
            return this;
        }

        public Builder flattener(Flattener2 flattener) {
            this.flattener = flattener;
            return this;
        }

        public FilePrinter build() {
            return new FilePrinter(this);
        }
    }
}
