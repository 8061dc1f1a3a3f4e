package de.telrolia.anothertorrent.core.rtorrent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Saves different types of updated {@link Torrent}s and fires an event
 * regarding to the specific type. These are <br>
 * <li>updated torrents - updated {@link Torrent}s which are already on the list <br>
 * <li>new torrents - newly added {@link Torrent}s are marked on the list aka as new <br>
 * <li>removed torrents - all removed {@link Torrent} on the list <br>
 * so the listeners will be seperately update.
 */
public class View implements PropertyChangeListener {

	private TorrentArrayList torrents = null;

	/** The updated torrents collected in a {@link TorrentArrayList}. */
	protected TorrentArrayList updatedTorrents = null;

	/** The new torrents collected in a {@link TorrentArrayList}. */
	protected TorrentArrayList newTorrents = null;

	/** The removed torrents collected in a {@link TorrentArrayList}. */
	protected TorrentArrayList removedTorrents = null;

	private String name = "";

	/** The Constant PROP_NAME. */
	public static final String PROP_NAME = "NameProperty";

	/** Property String for firing events for new torrents. */
	public static final String PROP_NEW = "NewTorrentProperty";

	/** Property String for firing events for updated torrents. */
	public static final String PROP_UPDATED = "UpdatedTorrentProperty";

	/** Property String for firing events for removed torrents. */
	public static final String PROP_REMOVED = "RemovedTorrentProperty";

	private PropertyChangeSupport propertyChangeSupport = null;

	/**
	 * Instantiates a new view.
	 * 
	 * @param name
	 *            of the view.
	 */
	public View(String name) {
		this.name = name;
		// All four lists are created in the constructor, because updateGUI() uses them without
		// null checks.
		torrents = new TorrentArrayList();
		propertyChangeSupport = new PropertyChangeSupport(this);

		updatedTorrents = new TorrentArrayList();
		newTorrents = new TorrentArrayList();
		removedTorrents = new TorrentArrayList();
	}

	/**
	 * Adds a new torrent to the {@link View} and registers as
	 * {@link PropertyChangeListener} to this {@link Torrent}.
	 * 
	 * @param torrent
	 *            the torrent
	 */
	public void addTorrent(Torrent torrent) {
		// The view registers itself first, so change events from this torrent are collected into
		// updatedTorrents from then on.
		torrent.addPropertyChangeListener(this);
		torrents.add(torrent);
	}

	/**
	 * Removes a torrent if it is needed.
	 * 
	 * @param torrent
	 *            the torrent
	 */
	public void removeTorrent(Torrent torrent) {
		// The listener is removed so the dropped torrent no longer feeds updatedTorrents.
		torrent.removePropertyChangeListener(this);
		torrents.remove(torrent);
	}

	/**
	 * Returns a {@link TorrentArrayList} with all {@link Torrent} of this
	 * {@link View}.
	 * 
	 * @return the torrents
	 */
	public TorrentArrayList getTorrents() {
		return torrents;
	}

	/**
	 * Returns the name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets a new name.
	 * 
	 * @param name
	 *            the name
	 */
	public void setName(String name) {
		final String oldValue = this.name;
		this.name = name;

		// Unlike the torrent events, this passes the real old value, so setting an equal name
		// fires no event.
		propertyChangeSupport.firePropertyChange(PROP_NAME, oldValue, name);
	}

	/**
	 * Update gui.
	 */
	public void updateGUI() {
		try {
			// Events fire in a fixed order: updated, then new, then removed; each fires only when
			// its list is non-empty.
			if (updatedTorrents.size() > 0) {
				propertyChangeSupport.firePropertyChange(PROP_UPDATED, null, updatedTorrents);
			}
			if (newTorrents.size() > 0) {
				propertyChangeSupport.firePropertyChange(PROP_NEW, null, newTorrents);
			}
			if (removedTorrents.size() > 0) {
				propertyChangeSupport.firePropertyChange(PROP_REMOVED, null, removedTorrents);
			}

			// All three lists are cleared only after every event has fired; an exception from a
			// listener skips the clearing, so the same entries are sent again on the next call.
			updatedTorrents.clear();
			newTorrents.clear();
			removedTorrents.clear();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Register an external listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Remove an external listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void removeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent
	 * )
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals(Torrent.PROP_CHANGED) && evt.getSource() instanceof Torrent) {
			updatedTorrents.add((Torrent) evt.getSource());
			// The live updatedTorrents list is passed, the same list updateGUI() clears later.
			propertyChangeSupport.firePropertyChange(PROP_UPDATED, null, updatedTorrents);
		}
	}
}
