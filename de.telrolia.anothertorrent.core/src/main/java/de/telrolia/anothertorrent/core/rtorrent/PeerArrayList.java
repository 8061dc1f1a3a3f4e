/*
 * Gathers the peers whose PROP_CHANGED events reach it as their listener, and tells its own
 * listeners with PROP_UPDATED and the pending list. It does so at once for each change, and again
 * from updateGUI(), which then empties the list. RTorrentManager.updatePeers also puts joined and
 * left peers into the pending list directly, so the next updateGUI() reports them.
 */
package de.telrolia.anothertorrent.core.rtorrent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

/**
 * Collects peers that reported PROP_CHANGED and rebroadcasts them to its own listeners as
 * PROP_UPDATED.
 */
public class PeerArrayList extends ArrayList<Peer> implements PropertyChangeListener {

	private static final long serialVersionUID = -4316870155276361387L;
	public static final String PROP_UPDATED = "UpdatedPeerProperty";
	private PropertyChangeSupport propertyChangeSupport = null;
	/**
	 * Pending peers. This same list object is the new value of every event, so a listener must
	 * read it during the event, because updateGUI() clears it right after firing.
	 */
	protected ArrayList<Peer> updatedPeers = null;

	public PeerArrayList() {
		propertyChangeSupport = new PropertyChangeSupport(this);
		updatedPeers = new ArrayList<Peer>();
	}

	/**
	 * Fires only when peers are pending, then clears the list.
	 */
	public void updateGUI() {
		try {
			if (updatedPeers.size() > 0)
				propertyChangeSupport.firePropertyChange(PROP_UPDATED, null, updatedPeers);
			updatedPeers.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals(Peer.PROP_CHANGED) && evt.getSource() instanceof Peer) {
			updatedPeers.add((Peer) evt.getSource());
			propertyChangeSupport.firePropertyChange(PROP_UPDATED, null, updatedPeers);
		}
	}

	public void addListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}
}
