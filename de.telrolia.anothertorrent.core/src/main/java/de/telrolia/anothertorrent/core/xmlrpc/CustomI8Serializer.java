/*
 * Writes a value as an i8 element whose text is the value's toString(), so a Long 5 becomes an i8
 * element containing 5.
 */
package de.telrolia.anothertorrent.core.xmlrpc;

import org.apache.xmlrpc.serializer.TypeSerializerImpl;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Custom i8 serializer for server
 */
public class CustomI8Serializer extends TypeSerializerImpl {

    public static final String P_I8 = "i8";

    public void write(ContentHandler pHandler, Object pObject) throws SAXException {
        write(pHandler, P_I8, P_I8, pObject.toString());
    }
}
