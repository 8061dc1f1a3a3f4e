package de.telrolia.anothertorrent.core.rtorrent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

/**
 * Modified {@link ArrayList} implementing a {@link PropertyChangeListener}
 * containing a collection of {@link Tracker}.
 * 
 */
public class TrackerArrayList extends ArrayList<Tracker> implements PropertyChangeListener {

	private static final long serialVersionUID = 6853514126040693721L;

	/**
	 * Property String for firing events when updating.
	 */
	public static final String PROP_UPDATED = "UpdatedTrackerProperty";

	private PropertyChangeSupport propertyChangeSupport = null;

	/** The updated trackers collected in a {@link ArrayList}. */
	protected ArrayList<Tracker> updatedTrackers = null;

	/**
	 * Instantiates a new tracker array list.
	 */
	public TrackerArrayList() {
		// Both the support and the pending list are created here, because updateGUI() and
		// propertyChange() use them without null checks.
		propertyChangeSupport = new PropertyChangeSupport(this);
		updatedTrackers = new ArrayList<Tracker>();
	}

	/**
	 * Update gui. -> triggers update in each registered listener and clears the
	 * list of updated {@link Tracker}s.
	 */
	public void updateGUI() {
		try {
			if (updatedTrackers.size() > 0) {
				propertyChangeSupport.firePropertyChange(PROP_UPDATED, null, updatedTrackers);
			}
			// The list is cleared even when no event was fired, so each call starts a fresh
			// collection window.
			updatedTrackers.clear();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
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
		// Only events named Tracker.PROP_CHANGED whose source is a Tracker are collected; all
		// other events are ignored.
		if (evt.getPropertyName().equals(Tracker.PROP_CHANGED) && evt.getSource() instanceof Tracker) {
			// Duplicates are kept, so a tracker changed twice before updateGUI() appears twice in
			// the list.
			updatedTrackers.add((Tracker) evt.getSource());
			// Listeners get the live pending list itself, not a copy, so a later clear() in
			// updateGUI() empties the list they were handed.
			propertyChangeSupport.firePropertyChange(PROP_UPDATED, null, updatedTrackers);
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
}
