package de.telrolia.anothertorrent.gui.views.Providers;

import de.telrolia.anothertorrent.core.servers.Server;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Shows each server of the ServerView by its name.
 */
public class ServerViewLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		// Non-Server elements get an empty label rather than null.
		if (element instanceof Server) {
			return ((Server) element).getName();
		}
		return "";
	}
}
