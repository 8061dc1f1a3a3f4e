/*
 * Adds a torrent file chosen in a file dialog to the server selected in the server view and starts
 * it there. isEnabled finds the server view lazily and subscribes to its property changes once.
 * Each server-selection change is passed on to the workbench's handler listeners, which then call
 * isEnabled again. execute uses the view cached by an earlier isEnabled call, so without that view
 * it does nothing.
 */
package de.telrolia.anothertorrent.gui.commands;

import de.telrolia.anothertorrent.core.servers.Server;
import de.telrolia.anothertorrent.gui.AnotherTorrentGui;
import de.telrolia.anothertorrent.gui.views.ServerView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

public class AddTorrentByFileCommand implements IHandler, PropertyChangeListener {

	public final static String ID = "de.telrolia.anothertorrent.gui.commands.AddTorrentByFileCommand";
	
	/**
	 * Workbench listeners to notify of enablement changes, added and removed through the handler
	 * listener methods.
	 */
	private ArrayList<IHandlerListener> listeners = new ArrayList<IHandlerListener>();
	/**
	 * Guards dispose so that it only unsubscribes from a view this handler actually subscribed to.
	 */
	private boolean registeredWithServerView = false;
	private ServerView serverView = null;
	
	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
		this.listeners.add(handlerListener);

	}

	@Override
	public void dispose() {
		if(registeredWithServerView)
			serverView.removePropertyChangeListener(this);
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		System.out.println("AddTorrentByFileCommand");
		FileDialog fd = new FileDialog(Display.getDefault().getActiveShell());
		// Filter extensions and names are matched by index, and index 0 makes .torrent files the
		// filter shown first.
		fd.setFilterExtensions(new String[] {"*.torrent", "*.*"});
		fd.setFilterIndex(0);
		fd.setFilterNames(new String[] {"Torrent Files", "All Files"});
		fd.setText("Select a Torrent");
		// open returns null when the dialog is cancelled, which skips all further work.
		String filename = fd.open();
		if(filename != null) {
			File torrent = new File(filename);
			// Only the first selected element is used, and only when it is a Server.
			if(serverView != null && !serverView.getViewerSelection().isEmpty())
				if(serverView.getViewerSelection().getFirstElement() instanceof Server) {
					
					Server server = (Server) serverView.getViewerSelection().getFirstElement();
					try {
						server.getRTorrentManager().torrentAddByFileAndStart(torrent);
					} catch(Exception e) {
						// A failure from the server call is logged to the plugin log as an error
						// status and printed; no dialog is shown to the user.
						IStatus status = new Status(
								Status.ERROR,
								AnotherTorrentGui.PLUGIN_ID,
								"Could not add torrent",
								e);
						AnotherTorrentGui.getDefault().getLog().log(status);
						e.printStackTrace();
					}
				}
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		try {
			// findView returns null when the view is not open. A missing active window or page
			// throws NullPointerException, which the empty catch below turns into a false result.
			if(serverView == null)
				serverView = (ServerView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ServerView.ID);
			if(!registeredWithServerView && serverView != null) {
				serverView.addPropertyChangeListener(this);
				registeredWithServerView = true;
			}
			if(serverView != null && !serverView.getViewerSelection().isEmpty())
				if(serverView.getViewerSelection().getFirstElement() instanceof Server)
					return true;
		} catch (NullPointerException e) {
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean isHandled() {
		return true;
	}

	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {
		this.listeners.remove(handlerListener);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getSource() instanceof ServerView && evt.getPropertyName().equals(ServerView.P_SERVER)) {
			for(IHandlerListener listener : this.listeners){
				// Marks enabledChanged true and handledChanged false, so listeners query isEnabled
				// again while the handled state stays fixed.
				HandlerEvent handlerEvent = new HandlerEvent(this, true, false);
				listener.handlerChanged(handlerEvent);
			}
		}
	}

}
