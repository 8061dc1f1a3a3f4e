package de.telrolia.anothertorrent.core.xmlrpc;

import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/**
 * Client config for the SCGI socket transport: the stream settings of the base class plus the
 * host and port of the socket.
 */
public class XmlRpcSocketClientConfig extends XmlRpcClientConfigImpl {

	private static final long serialVersionUID = -2375384853370581498L;

	/**
	 * Host is null and port is 0 until the socket manager's connect() sets them. A transport reads
	 * them only when it is built.
	 */
	private String host = null;
	private int port = 0;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
