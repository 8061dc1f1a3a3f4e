/*
 * Supplies the tree under a Server with that server's view names, dropping any view listed in the
 * ignore-views preference. getElements asks the server's rTorrent manager for its view names and
 * filters them. hasChildren runs the same filter but only reports whether anything survives, and
 * getChildren simply delegates to getElements. Failures while fetching are written to the plugin
 * log and yield false or null instead of propagating.
 */
package de.telrolia.anothertorrent.gui.views.Providers;

import de.telrolia.anothertorrent.core.servers.Server;
import de.telrolia.anothertorrent.gui.AnotherTorrentGui;
import de.telrolia.anothertorrent.gui.preferences.PreferenceConstants;

import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class OverviewViewContentProvider implements ITreeContentProvider {

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// Because getElements only expands Server elements, the view-name strings below a server
		// return null here and so have no children.
		return getElements(parentElement);
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof Server) {
			try {
				Object[] views = ((Server) element).getRTorrentManager()
						.getViewNames().toArray();
				ArrayList<String> retval = new ArrayList<String>();
				for (Object o : views) {
					if (o instanceof String) {
						String viewName = (String) o;
						// The preference is a comma-separated list that is re-read for every view
						// name. Entries are trimmed and matched exactly, so "main, seeding" hides
						// the views main and seeding but not Main.
						String[] ignoredViews = AnotherTorrentGui
								.getDefault()
								.getPreferenceStore()
								.getString(PreferenceConstants.P_IGNORE_VIEWS)
								.split(",");
						boolean found = false;
						for (String view : ignoredViews) {
							if (view.trim().equals(viewName)) {
								found = true;
							}
						}
						if (!found) {
							retval.add(viewName);
						}
					}
				}
				// True as soon as at least one view survives the filter; a server whose only view
				// is ignored reports no children.
				return !retval.isEmpty();
			} catch (Exception e) {
				// Logged with the plugin id so the failure appears in the platform error log as
				// well as on the console.
				IStatus status = new Status(IStatus.ERROR,
						AnotherTorrentGui.PLUGIN_ID,
						"Could not fetch Children", e);
				AnotherTorrentGui.getDefault().getLog().log(status);
				e.printStackTrace();
				return false;
			}

		} else {
			return false;
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Server) {
			try {
				Object[] views = ((Server) inputElement).getRTorrentManager()
						.getViewNames().toArray();
				ArrayList<String> retval = new ArrayList<String>();
				for (Object o : views) {
					if (o instanceof String) {
						String viewName = (String) o;
						String[] ignoredViews = AnotherTorrentGui
								.getDefault()
								.getPreferenceStore()
								.getString(PreferenceConstants.P_IGNORE_VIEWS)
								.split(",");
						boolean found = false;
						for (String view : ignoredViews) {
							if (view.trim().equals(viewName)) {
								found = true;
							}
						}
						if (!found) {
							retval.add(viewName);
						}
					}
				}
				return retval.toArray();
			} catch (Exception e) {
				IStatus status = new Status(IStatus.ERROR,
						AnotherTorrentGui.PLUGIN_ID,
						"Could not fetch Children", e);
				AnotherTorrentGui.getDefault().getLog().log(status);
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}
}
