package com.pelrevik.optquest;

/**
 * This class contains utility methods for writing OptQuest XML.
 */
class XmlWriter {

    /**
     * Create an XML tag and value string
     * @param tag
     * @param value
     */
    static String tagAndValueString( String tag, String value) {
        // The value is written without encoding, so a caller must pass it through encode first if
        // it can hold markup.
        StringBuilder xml = new StringBuilder();
        xml.append( "<"+tag+">");
        xml.append( value);
        xml.append( "</"+tag+">");
        xml.append( "\n");
        return xml.toString();
    }


    /**
     * Create an opening XML tag
     * @param tag
     */
    static String openElement( String tag)
    {
        return "<"+tag+">\n";
    }

    /**
     * Create a closing XML tag
     * @param tag
     */
    static String closeElement( String tag)
    {
        return "</"+tag+">\n";
    }

    /**
     * Encode text so that it appears properly in an XML element.
     */
    static String encode( String text)
    {
        // Ampersands and angle brackets are escaped; quotes are not. replaceAll treats the
        // first argument as a regex, which is harmless for these characters.
        String newText = text.replaceAll("&","&amp;");
        newText = newText.replaceAll("<","&lt;");
        newText = newText.replaceAll(">","&gt;");
        return newText;
    }

    /**
     * Returns an XML tag pair with the specified Name.
     *
     * An empty string is returned if the Name is a zero length string
     *
     */
    static String nameToXml( String name)
    {
        // A null name throws NullPointerException here; only an empty name gives an empty string.
        if( name.length()>0)
        {
            return tagAndValueString( XmlTags.NAME,encode(name));
        }
        else return "";
    }
}
