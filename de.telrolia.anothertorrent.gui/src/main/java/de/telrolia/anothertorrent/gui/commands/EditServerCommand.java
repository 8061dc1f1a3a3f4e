/*
 * Opens the server wizard prefilled with the server selected in the server view so that server can
 * be edited. isEnabled finds the view, subscribes once to its property changes and returns true
 * only while the first selected element is a Server. propertyChange passes server-selection
 * changes on to the handler listeners, which query isEnabled again. execute needs the view cached
 * by an earlier isEnabled call.
 */
package de.telrolia.anothertorrent.gui.commands;

import de.telrolia.anothertorrent.core.servers.Server;
import de.telrolia.anothertorrent.gui.views.ServerView;
import de.telrolia.anothertorrent.gui.wizards.NewServerWizard;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class EditServerCommand implements IHandler, PropertyChangeListener {

	public static final String ID = "de.telrolia.anothertorrent.gui.commands.EditServerCommand";
	
	private ArrayList<IHandlerListener> listeners = new ArrayList<IHandlerListener>();
	private boolean registeredWithServerView = false;
	private ServerView serverView = null;

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
		this.listeners.add(handlerListener);
	}

	@Override
	public void dispose() {
		// Unsubscribes only if isEnabled subscribed earlier.
		if(registeredWithServerView)
			serverView.removePropertyChangeListener(this);
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(serverView != null && !serverView.getViewerSelection().isEmpty())
			if(serverView.getViewerSelection().getFirstElement() instanceof Server) {
				Server server = (Server) serverView.getViewerSelection().getFirstElement();
				
				NewServerWizard wizard = new NewServerWizard();
				// setInput gives the wizard the existing server to edit; what happens to it on
				// finish is decided inside the wizard.
				wizard.setInput(server);
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				// The dialog's return code is not used.
				dialog.open();
			}
		return null;
	}

	@Override
	public boolean isEnabled() {
		try {
			// A missing active window or page throws NullPointerException, which is caught below
			// and leaves the command disabled.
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
				// Only the enabled state is marked as changed.
				HandlerEvent handlerEvent = new HandlerEvent(this, true, false);
				listener.handlerChanged(handlerEvent);
			}
		}
	}

}
