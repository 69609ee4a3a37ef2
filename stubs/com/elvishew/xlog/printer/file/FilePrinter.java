// Stand-in for xLog com.elvishew.xlog.printer.file.FilePrinter: appends flattened entries to a file in a folder.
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
    private final Builder b;

    private FilePrinter(Builder b) {
        this.b = b;
    }

    @Override
    public synchronized void println(int logLevel, String tag, String msg) {
        File dir = new File(b.folderPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        if (b.cleanStrategy != null) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (b.cleanStrategy.shouldClean(f)) {
                        f.delete();
                    }
                }
            }
        }
        long now = System.currentTimeMillis();
        File file = new File(dir, b.fileNameGenerator.generateFileName(logLevel, now));
        if (b.backupStrategy.shouldBackup(file)) {
            File bak = new File(dir, file.getName() + ".bak");
            bak.delete();
            file.renameTo(bak);
        }
        try (FileWriter w = new FileWriter(file, true)) {
            w.write(b.flattener.flatten(now, logLevel, tag, msg).toString());
            w.write('\n');
        } catch (IOException ignored) {
            // a log line that can't be written is dropped
        }
    }

    public static class Builder {
        private final String folderPath;
        private FileNameGenerator fileNameGenerator = new DateFileNameGenerator();
        private BackupStrategy backupStrategy = new FileSizeBackupStrategy(1024 * 1024);
        private CleanStrategy cleanStrategy;
        private Flattener2 flattener = new PatternFlattener("{d} {l}/{t}: {m}");

        public Builder(String folderPath) {
            this.folderPath = folderPath;
        }

        public Builder fileNameGenerator(FileNameGenerator g) {
            fileNameGenerator = g;
            return this;
        }

        public Builder backupStrategy(BackupStrategy s) {
            backupStrategy = s;
            return this;
        }

        public Builder cleanStrategy(CleanStrategy s) {
            cleanStrategy = s;
            return this;
        }

        public Builder flattener(Flattener2 f) {
            flattener = f;
            return this;
        }

        public FilePrinter build() {
            return new FilePrinter(this);
        }
    }
}
