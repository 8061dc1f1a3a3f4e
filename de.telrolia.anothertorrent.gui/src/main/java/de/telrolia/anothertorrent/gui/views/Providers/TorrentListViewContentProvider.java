/*
 * Keeps a torrent table in step with a View. inputChanged stores the viewer, moves this listener
 * from the old View to the new one and refreshes the table. getElements lists the View's torrents,
 * and propertyChange applies each change event as an add, update or remove of just the affected
 * rows rather than a full refresh.
 */
package de.telrolia.anothertorrent.gui.views.Providers;

import de.telrolia.anothertorrent.core.rtorrent.Torrent;
import de.telrolia.anothertorrent.core.rtorrent.TorrentArrayList;
import de.telrolia.anothertorrent.core.rtorrent.View;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

public class TorrentListViewContentProvider implements PropertyChangeListener,
		IStructuredContentProvider {

	/**
	 * Assigned in inputChanged, before any event from the new View can arrive.
	 */
	private TableViewer viewer;

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = (TableViewer) viewer;
		if (oldInput instanceof View) {
			View view = (View) oldInput;
			view.removeListener(this);
		}
		if (newInput instanceof View) {
			View view = (View) newInput;
			view.addListener(this);
		}
		viewer.refresh();
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof View) {
			View view = (View) inputElement;
			return view.getTorrents().toArray();
		} else if (inputElement instanceof Torrent) {
			return null;
		} else {
			return null;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The cast happens before the event name is checked, so every event fired by the View must
		// carry a TorrentArrayList as its new value.
		TorrentArrayList changedTorrents = (TorrentArrayList) evt.getNewValue();
		if (evt.getPropertyName().equals(View.PROP_NAME)) {
			// name changes of the view need no table update
		} else if (evt.getPropertyName().equals(View.PROP_NEW)) {
			viewer.add(changedTorrents.toArray());
		} else if (evt.getPropertyName().equals(View.PROP_UPDATED)) {
			// A null property list makes the viewer re-query every column label of the listed
			// torrents.
			viewer.update(changedTorrents.toArray(), null);
		}
		else if (evt.getPropertyName().equals(View.PROP_REMOVED)) {
			viewer.remove(changedTorrents.toArray());
		}
	}

}
