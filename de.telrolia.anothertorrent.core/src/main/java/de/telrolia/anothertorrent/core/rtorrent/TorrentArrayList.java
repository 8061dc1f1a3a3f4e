/*
 * A list of Torrent objects in which membership and lookup go by hash, so a new Torrent object
 * with a hash already present counts as contained.
 */
package de.telrolia.anothertorrent.core.rtorrent;

import java.util.ArrayList;

public class TorrentArrayList extends ArrayList<Torrent> {
	private static final long serialVersionUID = 7714158472740686509L;

	@Override
	public boolean contains(Object o) {
		if(o instanceof Torrent) {
			Torrent torrent = (Torrent)o;
			for(Torrent t : this) {
				if(t.getHash().equals(torrent.getHash()))
					return true;
			}
			return false;
		}
		return super.contains(o);
	}
	
	public Torrent getByHash(String hash) {
		for(Torrent t : this) {
			if(t.getHash().equals(hash))
				return t;
		}
		// Returns the first torrent with that hash, or null when none matches.
		return null;
	}
}
