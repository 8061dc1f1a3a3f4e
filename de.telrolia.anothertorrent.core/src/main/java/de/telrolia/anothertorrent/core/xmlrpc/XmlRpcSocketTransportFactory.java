/*
 * Hands out a new XmlRpcSocketTransport each time getTransport is called, all built on the one
 * client given here, whose socket config supplies host and port.
 */
package de.telrolia.anothertorrent.core.xmlrpc;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcTransport;
import org.apache.xmlrpc.client.XmlRpcTransportFactory;

/**
 * XMLRPC factory to get a socket transport provider instance
 */
public class XmlRpcSocketTransportFactory implements XmlRpcTransportFactory {
	private XmlRpcClient client = null;
	
	public XmlRpcSocketTransportFactory( XmlRpcClient pClient ) {
		client = pClient;
	}
	
	/**
	 * @see org.apache.xmlrpc.client.XmlRpcTransportFactory#getTransport()
	 */
	public XmlRpcTransport getTransport() {
		return new XmlRpcSocketTransport(client);
	}
	
}
