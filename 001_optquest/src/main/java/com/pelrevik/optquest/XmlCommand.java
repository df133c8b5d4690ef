/*
 * Builds the XML text for one Command element: a command type plus an optional list of
 * keyword/value parameters. The parameter list is created lazily by addParameter, and toXML walks
 * it through the XmlWriter helpers, adding the Parameters block only when at least one parameter
 * was added.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.List;

/**
 * XmlCommand contains the data and methods for the Command XML tag.
 */
class XmlCommand {


    private String commandType;
    /**
     * Stays null until the first addParameter call, so getParameters returns null, not an empty
     * list, for a command without parameters.
     */
    private List<Parameter> parameters;

    XmlCommand(String commandType) {
        this.commandType = commandType;
    }

    String getCommand()
    {
        return commandType;
    }

    void setCommand( String command)
    {
        this.commandType=command;
    }

    List<Parameter> getParameters()
    {
        return parameters;
    }

    void addParameter( String keyWord, String value)
    {
        Parameter param = new Parameter( keyWord, value);
        if( parameters==null) parameters = new ArrayList<>();
        // Insertion order is kept and duplicate keywords are not merged, so each added pair is
        // written in the order it was added.
        parameters.add( param);
    }

    /**
     * Creates the XML string representation for the XmlCommand object
     */
    String toXML()
    {
        StringBuilder xml = new StringBuilder( 256);
        xml.append( XmlWriter.openElement( XmlTags.COMMAND));
        xml.append( XmlWriter.tagAndValueString( XmlTags.TYPE, commandType));
        // Example: type "X" with one parameter ("A", "1") yields lines <Command>, <Type>X</Type>,
        // <Parameters>, <A>1</A>, </Parameters>, </Command>.
        if( parameters!=null)
        {
            xml.append( XmlWriter.openElement( XmlTags.PARAMETERS));
            for( Parameter param : parameters)
                xml.append( param.toXML());
            xml.append( XmlWriter.closeElement( XmlTags.PARAMETERS) );
        }
        xml.append( XmlWriter.closeElement( XmlTags.COMMAND));
        return xml.toString();
    }

    /**
     * Non-static inner class, so each Parameter holds a reference to its enclosing XmlCommand;
     * keyWord becomes the element name itself.
     */
    class Parameter {
        private String keyWord;
        private String value;

        Parameter( String keyWord, String value)
        {
            this.keyWord = keyWord;
            this.value = value;
        }

        String toXML()
        {
            StringBuilder xml = new StringBuilder( 256);
            xml.append( XmlWriter.tagAndValueString( keyWord, value));
            return xml.toString();
        }
    }
}
