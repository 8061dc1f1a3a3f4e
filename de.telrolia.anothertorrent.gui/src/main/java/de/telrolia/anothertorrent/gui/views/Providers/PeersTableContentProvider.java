/*
 * The viewer calls inputChanged, which remembers the viewer, moves this listener from the old
 * PeerArrayList to the new one and refreshes. From then on, every PROP_UPDATED event refreshes the
 * whole table. getElements copies the list into an array, and dispose detaches the listener from
 * the current input.
 */
package de.telrolia.anothertorrent.gui.views.Providers;

import de.telrolia.anothertorrent.core.rtorrent.PeerArrayList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the peer table. It listens on the PeerArrayList input; peers come and go,
 * so each update refreshes the whole table.
 */
public class PeersTableContentProvider implements PropertyChangeListener,
		IStructuredContentProvider {

	/**
	 * Set in inputChanged; propertyChange and dispose use it, so they rely on the viewer having
	 * set an input first.
	 */
	private TableViewer viewer;

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Other property names are ignored, so only a completed update causes a refresh.
		if (evt.getPropertyName().equals(PeerArrayList.PROP_UPDATED)) {
			viewer.refresh();
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof PeerArrayList) {
			return ((PeerArrayList) inputElement).toArray();
		} else {
			return null;
		}
	}

	@Override
	public void dispose() {
		if (viewer.getInput() instanceof PeerArrayList) {
			((PeerArrayList) viewer.getInput()).removeListener(this);
		}
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = (TableViewer) viewer;
		// Detaching from the old list first means a replaced list no longer refreshes this table.
		if (oldInput instanceof PeerArrayList) {
			((PeerArrayList) oldInput).removeListener(this);
		}
		if (newInput instanceof PeerArrayList) {
			((PeerArrayList) newInput).addListener(this);
		}
		viewer.refresh();
	}

}
