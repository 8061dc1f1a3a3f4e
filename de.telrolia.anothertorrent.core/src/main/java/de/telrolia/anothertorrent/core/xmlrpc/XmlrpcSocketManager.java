/*
 * Talks to rtorrent by XML-RPC over a plain socket at a host and port. connect stores these in the
 * socket config and installs the socket transport factory, so each execute goes through
 * XmlRpcSocketTransport.
 */
package de.telrolia.anothertorrent.core.xmlrpc;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;

public class XmlrpcSocketManager extends ConnectionManager {
	private XmlRpcSocketClientConfig config = null;
	private XmlRpcClient client = null;
	private final String m_host;
	private final int m_port;
	
	public XmlrpcSocketManager(String host, int port) throws XmlRpcException{
		super();
		m_host = host;
		m_port = port;
	}
	
	@Override
	public void connect() throws XmlRpcException {
		config = new XmlRpcSocketClientConfig();
		
		config.setHost(m_host);
		config.setPort(m_port);
	
		// No socket is opened here, so a wrong host or port only shows up when a command is sent.
		m_connected = true;
		
		client = new XmlRpcClient();
		client.setConfig(config);
		client.setTypeFactory( new RTorrentTypeFactory(client) );
		client.setTransportFactory( new XmlRpcSocketTransportFactory(client) );	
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
