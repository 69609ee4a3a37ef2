// Stand-in for xLog com.elvishew.xlog.formatter.message.xml.XmlFormatter: formats one kind of log content.
package com.elvishew.xlog.formatter.message.xml;

public interface XmlFormatter {
    String format(String data);
}
