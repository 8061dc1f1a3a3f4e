/*
 * Talks to rtorrent over XML-RPC at the URL given to the constructor. connect builds the client
 * with the rtorrent type factory. Until connect has succeeded, both send methods return null;
 * after that they return the call's result or pass its XmlRpcException on.
 */
package de.telrolia.anothertorrent.core.xmlrpc;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class XmlrpcManager extends ConnectionManager {
	private XmlRpcClientConfigImpl config = null;
	private XmlRpcClient client = null;
	private String m_url = null;
	
	public XmlrpcManager(String url) throws XmlRpcException{
		super();
		m_url = url;
	}
	
	/**
	 * overridden connect()
	 * @see de.telrolia.anothertorrent.core.xmlrpc.ConnectionManager
	 */
	@Override
	public void connect() throws XmlRpcException {
		config = new XmlRpcClientConfigImpl();
		config.setEnabledForExtensions(true);
		try {
			config.setServerURL(new URL(m_url));
			// Reached only when the URL parses. A malformed URL throws before this line, so the
			// manager stays unconnected and sends return null.
			m_connected = true;
		} catch (MalformedURLException e) {
			throw new XmlRpcException(e.getMessage());
		}
		client = new XmlRpcClient();
		client.setConfig(config);
		client.setTypeFactory( new RTorrentTypeFactory(client) );
	}
	
	@Override
	public Object sendSimpleCommand( String cmd ) throws XmlRpcException {
		if( !m_connected )
			return null;
		return client.execute(cmd, new Object[0]);
	}
	
	@Override
	public Object sendCommand( String cmd, Object[] params ) throws XmlRpcException {
		if( !m_connected )
			return null;
		return client.execute(cmd, params);
	}
}
