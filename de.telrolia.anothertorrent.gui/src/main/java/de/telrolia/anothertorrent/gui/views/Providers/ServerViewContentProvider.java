package de.telrolia.anothertorrent.gui.views.Providers;

import de.telrolia.anothertorrent.core.servers.ServerManager;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content provider of the ServerView: the input is the ServerManager, its servers are the
 * elements, and servers have no children.
 */
public class ServerViewContentProvider implements ITreeContentProvider {

	/**
	 * Any input other than a ServerManager gives an empty tree rather than null.
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof ServerManager) {
			return ((ServerManager) inputElement).getServers().toArray();
		}
		return new Object[0];
	}

	/**
	 * The tree is flat. Servers are leaves, so getChildren, getParent and hasChildren return fixed
	 * values.
	 */
	@Override
	public Object[] getChildren(Object parentElement) {
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return false;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
