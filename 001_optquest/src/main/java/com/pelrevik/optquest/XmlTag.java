package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.List;

/**
 * A logged user action: the Command XML element with its type and, when any were added, its
 * parameters.
 */
class XmlTag {

    private String commandType;
    private List<String[]> attributes;

    XmlTag(String commandType) {
        this.commandType = commandType;
    }

    void addAttribute(String keyWord, String value) {
        if (attributes == null) attributes = new ArrayList<>();
        attributes.add(new String[] { keyWord, value });
    }

    String toXml() {
        StringBuilder xml = new StringBuilder(256);
        xml.append(XmlWriter.openElement(XmlTags.COMMAND));
        xml.append(XmlWriter.tagAndValueString(XmlTags.TYPE, commandType));
        if (attributes != null) {
            xml.append(XmlWriter.openElement(XmlTags.PARAMETERS));
            for (String[] attribute : attributes)
                xml.append(XmlWriter.tagAndValueString(attribute[0], attribute[1]));
            xml.append(XmlWriter.closeElement(XmlTags.PARAMETERS));
        }
        xml.append(XmlWriter.closeElement(XmlTags.COMMAND));
        return xml.toString();
    }
}
