/*
 * Pairs a Server with one of its Torrents so the two can be handed around as a single input
 * object. Because it is Serializable, it can only be serialized if both referenced objects can be
 * too.
 */
package de.telrolia.anothertorrent.gui.views.Providers;

import de.telrolia.anothertorrent.core.rtorrent.Torrent;
import de.telrolia.anothertorrent.core.servers.Server;

import java.io.Serializable;

public class TorrentDetailsViewInput implements Serializable {

	private static final long serialVersionUID = 3189710775003534419L;
	private Server server = null;
	private Torrent torrent = null;

	public TorrentDetailsViewInput(Server server, Torrent t) {
		this.server = server;
		this.torrent = t;
	}

	public Server getServer() {
		return server;
	}

	public Torrent getTorrent() {
		return torrent;
	}

}
