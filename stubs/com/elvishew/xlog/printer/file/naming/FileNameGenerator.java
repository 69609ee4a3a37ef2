// Stand-in for xLog FileNameGenerator: names the log file for an entry.
package com.elvishew.xlog.printer.file.naming;

public interface FileNameGenerator {
    boolean isFileNameChangeable();

    String generateFileName(int logLevel, long timestamp);
}
