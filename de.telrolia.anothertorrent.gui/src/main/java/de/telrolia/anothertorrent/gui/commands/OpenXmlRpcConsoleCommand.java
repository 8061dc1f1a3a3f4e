/*
 * Opens a console view for the server that is selected in the server view, and tells its handler
 * listeners when that selection changes. isEnabled finds the server view the first time it is open
 * and registers this handler as a property listener on it, once. execute and dispose then rely on
 * the cached view. When the server view reports a P_SERVER change, every registered listener gets
 * an event saying that the enabled state changed.
 */
package de.telrolia.anothertorrent.gui.commands;

import de.telrolia.anothertorrent.core.servers.Server;
import de.telrolia.anothertorrent.gui.AnotherTorrentGui;
import de.telrolia.anothertorrent.gui.views.ConsoleView;
import de.telrolia.anothertorrent.gui.views.ServerView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * This command opens a new console connected to the selected server.
 *
 */
public class OpenXmlRpcConsoleCommand implements IHandler, PropertyChangeListener {
	/**
	 * The ID of this command
	 */
	public static final String ID = "de.telrolia.anothertorrent.gui.commands.OpenXmlRpcConsoleCommand"; //$NON-NLS-1$
	
	/**
	 * Our listeners
	 */
	private ArrayList<IHandlerListener> listeners = new ArrayList<IHandlerListener>();
	/**
	 * If we have registered at the server view
	 */
	private boolean registeredWithServerView = false;
	/**
	 * The server view
	 */
	private ServerView serverView = null;


	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#addHandlerListener(org.eclipse.core.commands.IHandlerListener)
	 */
	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
		listeners.add(handlerListener);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#dispose()
	 */
	@Override
	public void dispose() {
		// Unregisters only if isEnabled registered earlier, because until then serverView can
		// still be null.
		if(registeredWithServerView)
			serverView.removePropertyChangeListener(this);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Does nothing unless the first selected element is a Server.
		if (serverView != null && !serverView.getViewerSelection().isEmpty() && 
				serverView.getViewerSelection().getFirstElement() instanceof Server) {
			Server server = (Server) serverView.getViewerSelection().getFirstElement();
			ConsoleView cv;
			try {
				// The server name becomes the secondary view ID, so each server gets its own
				// console instance, and picking the same server again brings back that console.
				cv = (ConsoleView) AnotherTorrentGui.getDefault().getWorkbench().getActiveWorkbenchWindow().
						getActivePage().showView(ConsoleView.ID, server.getName(), IWorkbenchPage.VIEW_ACTIVATE);
				cv.setInput(server);
			} catch (PartInitException e) {
				// If the view fails to open, the error is only printed and execute still returns
				// null.
				e.printStackTrace();
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		try {
			// findView returns null while the view is not open in the active page, so the lookup
			// runs again on later calls until the view is found.
			if (serverView == null)
				serverView= (ServerView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ServerView.ID);
			// The flag makes sure this handler is added to the view's listeners only once.
			if (!registeredWithServerView && serverView != null) {
				serverView.addPropertyChangeListener(this);
				registeredWithServerView = true;
			}
			if (serverView == null) return false;
			if (!serverView.getViewerSelection().isEmpty() && 
					serverView.getViewerSelection().getFirstElement() instanceof Server) return true;
			return false;
		} catch (NullPointerException e) {
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#isHandled()
	 */
	@Override
	public boolean isHandled() {
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#removeHandlerListener(org.eclipse.core.commands.IHandlerListener)
	 */
	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {
		listeners.remove(handlerListener);
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The event marks the enabled state as changed and the handled state as unchanged.
		if(evt.getSource() instanceof ServerView) if (evt.getPropertyName().equals(ServerView.P_SERVER)) {
			for (IHandlerListener listener : listeners) {
				HandlerEvent handlerEvent = new HandlerEvent(this, true, false);
				listener.handlerChanged(handlerEvent);
			}
		}
	}

}
