/*
 * Sends rtorrent XML-RPC calls to a URL through an XmlRpcClient that uses the rtorrent type
 * factory. connect must run first. After that, the send methods return the call's result, or null
 * when not connected or when the call fails, after printing the stack trace.
 */
package de.telrolia.anothertorrent.core.xmlrpc;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class SSLXmlrpcManager {
	private XmlRpcClientConfigImpl config = null;
	private XmlRpcClient client = null;
	private String m_url = null;
	private boolean m_connected = false;
	
	/**
	 * Sets the four javax.net.ssl store properties for the whole JVM, so they apply to every SSL
	 * connection the process opens afterwards.
	 */
	public SSLXmlrpcManager(){
		System.setProperty( "javax.net.ssl.keyStore", "" );
		System.setProperty( "javax.net.ssl.keyStorePassword", "" );
		System.setProperty( "javax.net.ssl.trustStore", "" );
		System.setProperty( "javax.net.ssl.trustStorePassword", "" );
	}
	
	public boolean isConnected() {
		return m_connected;
	}

	public void connect(String url) {
		m_url = url;
		config = new XmlRpcClientConfigImpl();
		config.setEnabledForExtensions(true);
		try {
			config.setServerURL(new URL(m_url));
			// Set only when the URL parses. On a malformed URL the client is still built, but both
			// send methods return null.
			m_connected = true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		client = new XmlRpcClient();
		client.setConfig(config);
		client.setTypeFactory( new RTorrentTypeFactory(client) );
	}
	
	public Object sendSimpleCommand( String cmd ) {
		if( !m_connected )
			return null;

		Object[] params = new Object[0];
		Object result = null; 
		try {
			result = client.execute(cmd, params);
		} catch (XmlRpcException e) {
			e.printStackTrace();
		}
		return result;
		
	}
	
	public Object sendCommand( String cmd, Object[] params ) {
		if( !m_connected )
			return null;

		Object result = null; 
		try {
			result = client.execute(cmd, params);
		} catch (XmlRpcException e) {
			e.printStackTrace();
		}
		return result;
	}
}
