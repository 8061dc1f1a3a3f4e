package de.telrolia.anothertorrent.gui.views.Providers;

import de.telrolia.anothertorrent.core.servers.Server;

import java.io.Serializable;

/**
 * Serializable pair of a server and the name of one of its rTorrent views, used as input for the
 * torrent list view.
 */
public class TorrentListViewInput implements Serializable {

	/**
	 * Serializing an instance also serializes its Server, so that object must be serializable as
	 * well.
	 */
	private static final long serialVersionUID = -2093371650367484052L;
	private Server server = null;
	private String viewName = null;

	public TorrentListViewInput(Server server, String viewName) {
		this.server = server;
		this.viewName = viewName;
	}

	public Server getServer() {
		return server;
	}

	public String getViewName() {
		return viewName;
	}
}
