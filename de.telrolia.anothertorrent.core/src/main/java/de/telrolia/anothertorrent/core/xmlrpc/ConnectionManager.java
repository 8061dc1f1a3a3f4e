package de.telrolia.anothertorrent.core.xmlrpc;

import org.apache.xmlrpc.XmlRpcException;

/**
 * ConnectionManager is a class to handle all xml rpc communication
 * core class.
 * It is extended by the concrete implementations (HTTP, socket).
 */
public abstract class ConnectionManager {
	/**
	 * Set to true only by a subclass's connect(). The subclasses' send methods return null while
	 * it is false.
	 */
	protected boolean m_connected = false;
	
	public ConnectionManager() throws XmlRpcException{
	}
	
	/**
	 * getter to check the connection state
	 */
	public boolean isConnected() {
		// True means connect() has configured a client. No request has to have reached the server
		// yet.
		return m_connected;
	}

	/**
	 * connect() should init an connection to the server
	 * @throws XmlRpcException
	 */
	public void connect() throws XmlRpcException {
		
	}
	
	/**
	 * a simple command without parameters
	 * @param cmd is the command, rtorrent xml rpc
	 * @return an object
	 * @throws XmlRpcException
	 */
	public Object sendSimpleCommand( String cmd ) throws XmlRpcException {
		// client.execute(cmd, params) should return an object
		return null;
	}
	
	/**
	 * command with parameters
	 * @param cmd is the command, rtorrent xml rpc
	 * @param params is Object Array with all parameters
	 * @return an object
	 * @throws XmlRpcException 
	 */
	public Object sendCommand( String cmd, Object[] params ) throws XmlRpcException {
		// client.execute(cmd, params) should return an object
		return null;
	}

}
