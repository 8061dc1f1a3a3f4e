package de.telrolia.anothertorrent.core.servers;

import java.io.Serializable;

/**
 * Decide whose type the server is.
 * <ul>
 * <li>{@link ServerType#SOCKET} - Connection by a socket connection.</li>
 * <li>{@link ServerType#XMLRPC} - Connection by a XML-RPC connection with URL.</li>
 * </ul>
 * 
 */
public enum ServerType implements Serializable {
	/**
	 * Serialized Server objects store this enum by constant name, so renaming a constant breaks
	 * loading of saved files.
	 */
	XMLRPC, SOCKET
}
