// Stand-in for xLog com.elvishew.xlog.printer.file.naming.FileNameGenerator: names the log file.
package com.elvishew.xlog.printer.file.naming;

public interface FileNameGenerator {
    boolean isFileNameChangeable();

    String generateFileName(int logLevel, long timestamp);
}
