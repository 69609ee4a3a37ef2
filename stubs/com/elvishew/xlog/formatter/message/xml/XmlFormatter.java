// Stand-in for xLog XmlFormatter: turns a String into log text.
package com.elvishew.xlog.formatter.message.xml;

public interface XmlFormatter {
    String format(String data);
}
