// Stand-in for xLog DefaultXmlFormatter: puts each tag of an XML text on its own line.
package com.elvishew.xlog.formatter.message.xml;

public class DefaultXmlFormatter implements XmlFormatter {
    @Override
    public String format(String xml) {
        if (xml == null || xml.trim().isEmpty()) {
            return "";
        }
        return xml.trim().replaceAll(">\\s*<", ">\n<");
    }
}
