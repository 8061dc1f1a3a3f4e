/*
 * Adapts the Apache XML-RPC type handling for rtorrent. Incoming i8 elements are parsed with
 * I8Parser, and Long values are written with CustomI8Serializer as plain i8. Every other element
 * or value falls through to the default factory.
 */
package de.telrolia.anothertorrent.core.xmlrpc;

import org.apache.ws.commons.util.NamespaceContextImpl;
import org.apache.xmlrpc.common.TypeFactoryImpl;
import org.apache.xmlrpc.common.XmlRpcController;
import org.apache.xmlrpc.common.XmlRpcStreamConfig;
import org.apache.xmlrpc.parser.I8Parser;
import org.apache.xmlrpc.parser.TypeParser;
import org.apache.xmlrpc.serializer.SerializableSerializer;
import org.apache.xmlrpc.serializer.TypeSerializer;
import org.apache.xmlrpc.serializer.XmlRpcWriter;
import org.xml.sax.SAXException;

public class RTorrentTypeFactory extends TypeFactoryImpl {

	private static final String P_I8 = "i8";

	
	public RTorrentTypeFactory(XmlRpcController pController) {
		super(pController);
	}
	
	@Override
	public TypeParser getParser(XmlRpcStreamConfig pConfig, NamespaceContextImpl pContext, String pURI, String pLocalName) {
        // Matched on the local name alone, so an i8 tag is read whatever its namespace URI.
        if (P_I8.equals(pLocalName)) {
            return new I8Parser();
        }
        // A serializable element in the extensions namespace gets no parser from this factory.
        if (XmlRpcWriter.EXTENSIONS_URI.equals(pURI)
                && SerializableSerializer.SERIALIZABLE_TAG.equals(pLocalName)) {
            return null;
        }
        return super.getParser(pConfig, pContext, pURI, pLocalName);
	}
	
	@Override
	public TypeSerializer getSerializer(XmlRpcStreamConfig config, Object object) throws SAXException {
		if(object instanceof Long) 
			return new CustomI8Serializer();
		else
			return super.getSerializer(config, object);
	}
}
