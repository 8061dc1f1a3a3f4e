/*
 * Feeds a tracker table from a TrackerArrayList and relabels changed rows on update events.
 * inputChanged stores the viewer and moves this listener from the old list to the new one.
 * getElements returns the list's trackers, propertyChange relabels the trackers an update event
 * carries, and dispose unhooks the listener from the viewer's current input.
 */
package de.telrolia.anothertorrent.gui.views.Providers;

import de.telrolia.anothertorrent.core.rtorrent.Tracker;
import de.telrolia.anothertorrent.core.rtorrent.TrackerArrayList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

public class TrackerTableContentProvider implements PropertyChangeListener,
		IStructuredContentProvider {

	/**
	 * Assigned in inputChanged, which must run before propertyChange or dispose can use it.
	 */
	private TableViewer viewer;

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Cast before the property name is checked, so every event must carry an ArrayList of
		// trackers.
		ArrayList<Tracker> changedTrackers = (ArrayList<Tracker>) evt
				.getNewValue();
		if (evt.getPropertyName().equals(TrackerArrayList.PROP_UPDATED)) {
			// Only update events are handled; other event names leave the table unchanged.
			viewer.update(changedTrackers.toArray(), null);
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof TrackerArrayList) {
			return ((TrackerArrayList) inputElement).toArray();
		} else {
			return null;
		}
	}

	@Override
	public void dispose() {
		if (viewer.getInput() instanceof TrackerArrayList) {
			TrackerArrayList trackers = (TrackerArrayList) viewer.getInput();
			trackers.removeListener(this);
		}
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = (TableViewer) viewer;
		if (oldInput instanceof TrackerArrayList) {
			TrackerArrayList trackers = (TrackerArrayList) oldInput;
			trackers.removeListener(this);
		}
		if (newInput instanceof TrackerArrayList) {
			TrackerArrayList trackers = (TrackerArrayList) newInput;
			trackers.addListener(this);
		}
		viewer.refresh();
	}

}
