// Stand-in for xLog com.elvishew.xlog.formatter.message.xml.DefaultXmlFormatter: the default xml formatter.
package com.elvishew.xlog.formatter.message.xml;

public class DefaultXmlFormatter implements XmlFormatter {
    @Override
    public String format(String data) {
        return data == null ? "" : data.trim();
    }
}
