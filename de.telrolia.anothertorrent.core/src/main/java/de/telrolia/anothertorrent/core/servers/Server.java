package de.telrolia.anothertorrent.core.servers;

import de.telrolia.anothertorrent.core.rtorrent.RTorrentManager;

import java.io.Serializable;

import org.apache.xmlrpc.XmlRpcException;

/**
 * 
 * The WebService class.
 */
public class Server implements Serializable {

	private static final long serialVersionUID = 2191111770885746140L;

	/**
	 * Only one of url or host/port is set by each constructor; the other keeps its default, so
	 * port stays 5000 for a URL-based server.
	 */
	private String url = "";
	private ServerType type = null;
	private String name = "";
	private String host = "";
	private int port = 5000;

	/**
	 * The manager and all fetched stats are transient, so after deserialization they are null
	 * until getRTorrentManager() rebuilds the manager or updateGlobalStats() fills the stats.
	 */
	private transient volatile RTorrentManager manager = null;

	private transient volatile Long upRate;
	private transient volatile Long downRate;
	private transient volatile Long uploadRate;
	private transient volatile Long downloadRate;

	private transient volatile String clientVersion;
	private transient volatile String libVersion;

	/**
	 * Instantiates a new xML rpc service.
	 * 
	 * @param type
	 *            the xmlrpc
	 * @param name
	 *            the name
	 * @param url
	 *            the url of the xmlrpc
	 * @throws XmlRpcException
	 *             the xml rpc exception
	 */
	public Server(ServerType type, String name, String url) throws XmlRpcException {
		this.type = type;
		this.name = name;
		this.url = url;

		// Creating the manager may throw XmlRpcException, so a Server cannot be built with
		// settings the manager rejects.
		manager = new RTorrentManager(this);
	}

	/**
	 * Instantiates a new s host service.
	 * 
	 * @param type
	 *            the xmlrpc
	 * @param name
	 *            the name
	 * @param host
	 *            the hostname
	 * @param port
	 *            the port
	 * @throws XmlRpcException
	 *             the xml rpc exception
	 */
	public Server(ServerType type, String name, String host, int port) throws XmlRpcException {
		this.type = type;
		this.name = name;
		this.host = host;
		this.port = port;

		manager = new RTorrentManager(this);
	}

	/**
	 * Gets the hostname.
	 * 
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Sets the hostname.
	 * 
	 * @param host
	 *            the new host
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * Gets the port.
	 * 
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Sets the port.
	 * 
	 * @param port
	 *            the new port
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Returns the URL if in use {@link #getType()} ==
	 * {@link ServerType#XMLRPC}.
	 * 
	 * @return the URL of the service
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Sets the URL of the XML-RPC HTTPD.
	 * 
	 * @param url
	 *            the new URL
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Returns if the connection is based on xmlrpc or sockets.
	 * 
	 * @return the xmlrpc value
	 */
	public ServerType getType() {
		return type;
	}

	/**
	 * Sets how to connect to the server
	 * 
	 * @param type
	 *            the new xmlrpc
	 */
	public void setType(ServerType type) {
		this.type = type;
	}

	/**
	 * Returns the name of this web service.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name of this web service
	 * 
	 * @param name
	 *            the new name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the r torrent manager.
	 * 
	 * @return the r torrent manager
	 * @throws XmlRpcException
	 *             if something went wrong with the specified parameters like
	 *             URL
	 */
	public RTorrentManager getRTorrentManager() throws XmlRpcException {
		// Rebuilds the manager lazily, which is needed after deserialization because the transient
		// field comes back as null.
		if (manager == null) {
			manager = new RTorrentManager(this);
		}
		return manager;
	}

	public Long getUpRate() {
		return upRate;
	}

	public Long getDownRate() {
		return downRate;
	}

	public Long getUploadRateLimit() {
		// Returns the limit cached by the last updateGlobalStats(), not the value just passed to
		// setUploadRateLimit().
		return uploadRate;
	}

	public Long getDownloadRateLimit() {
		return downloadRate;
	}

	/**
	 * Goes through getRTorrentManager(), which rebuilds the manager on a deserialized server.
	 */
	public void setUploadRateLimit(Long rate) throws XmlRpcException {
		getRTorrentManager().setGlobalUploadRate(rate);
	}

	public void setDownloadRateLimit(Long rate) throws XmlRpcException {
		getRTorrentManager().setGlobalDownloadRate(rate);
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public String getLibVersion() {
		return libVersion;
	}

	/**
	 * Calls run in order and each result is stored at once; if one call throws, the fields before
	 * it hold new values and the rest keep their old ones.
	 */
	public void updateGlobalStats() throws XmlRpcException {
		RTorrentManager manager = getRTorrentManager();
		// Get uprate
		upRate = manager.getGlobalUpRate();

		// Get downrate
		downRate = manager.getGlobalDownRate();

		// Get upload limit
		uploadRate = manager.getGlobalUploadRate();

		// Get download limit
		downloadRate = manager.getGlobalDownloadRate();

		// Get the client version
		clientVersion = manager.getGlobalClientVersion();

		// Get the library version
		libVersion = manager.getGlobalLibVersion();
	}
}
