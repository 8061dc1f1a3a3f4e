/*
 * Deletes the server selected in the server view once the user confirms, saves the server list and
 * resets the view's input. isEnabled finds the view, subscribes to its property changes the first
 * time it succeeds, and returns true only while the first selected element is a Server.
 * propertyChange forwards server-selection changes to the handler listeners so enablement is
 * recomputed. execute depends on the view cached by isEnabled.
 */
package de.telrolia.anothertorrent.gui.commands;

import de.telrolia.anothertorrent.core.AnotherTorrentCore;
import de.telrolia.anothertorrent.core.servers.Server;
import de.telrolia.anothertorrent.core.servers.ServerManager;
import de.telrolia.anothertorrent.gui.views.ServerView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;

public class DeleteServerCommand implements IHandler, PropertyChangeListener {

	public static final String ID = "de.telrolia.anothertorrent.gui.commands.DeleteServerCommand";
	
	private ArrayList<IHandlerListener> listeners = new ArrayList<IHandlerListener>();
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
		// Without a cached view, or without a Server as the first selected element, nothing
		// happens.
		if(serverView != null && !serverView.getViewerSelection().isEmpty())
			if(serverView.getViewerSelection().getFirstElement() instanceof Server) {
				Server server = (Server) serverView.getViewerSelection().getFirstElement();
				
				MessageBox confirm = new MessageBox(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						SWT.YES | SWT.NO | SWT.ICON_QUESTION);
				confirm.setMessage("Do you really want to delete the server '" + server.getName() + "'?");
				confirm.setText("Delete Server?");
				// Only an explicit Yes deletes; No or closing the box leaves the server list
				// unchanged.
				if(confirm.open() == SWT.YES) {
					ServerManager sm = AnotherTorrentCore.getDefault().getServerManager();
					// The server is removed before saving so the saved list no longer contains it.
					// setInput then gives the view the updated manager.
					sm.removeServer(server);
					sm.save();
					ServerView.setInput(sm);
				}
			}
		return null;
	}

	@Override
	public boolean isEnabled() {
		try {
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
				// Reports only an enablement change to each listener.
				HandlerEvent handlerEvent = new HandlerEvent(this, true, false);
				listener.handlerChanged(handlerEvent);
			}
		}
	}

}
