/*
 * Prompts for a torrent URL, checks it as the user types, and then has the selected server add and
 * start it. Like the other server-view commands, isEnabled finds the server view, subscribes once
 * to its property changes and returns true only while the first selected element is a Server.
 * Server-selection changes are forwarded to the handler listeners. execute uses the view cached by
 * isEnabled and does nothing without it.
 */
package de.telrolia.anothertorrent.gui.commands;

import de.telrolia.anothertorrent.core.servers.Server;
import de.telrolia.anothertorrent.gui.AnotherTorrentGui;
import de.telrolia.anothertorrent.gui.views.ServerView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class AddTorrentByUrlCommand implements IHandler, PropertyChangeListener {
	
	public final static String ID = "de.telrolia.anothertorrent.gui.commands.AddTorrentByUrlCommand";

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
		System.out.println("AddTorrentByUrlCommand");
		
		// Returning null accepts the text. Any other string is shown as the error message, and
		// InputDialog keeps its OK button disabled while one is shown.
		IInputValidator urlValidator = new IInputValidator() {
			
			@Override
			public String isValid(String newText) {
				String validUrl =
					"^(https?://)?" // Scheme, optional
					+ "(([0-9a-z_!~*'().&=+$%-]+:)?[0-9a-z_!~*'().&=+$%-]+@)?" // User and/or password, optional
					+ "(([0-9]{1,3}\\.){3}[0-9]{1,3}" // IP
					+ "|" // or
					+ "([0-9a-z_!~*'()-]+\\.)*" // Subdomains, optional
					+ "([0-9a-z][0-9a-z-]{0,61})?[0-9a-z]\\." // Second-level domain, required
					+ "[a-z]{2,6})" // Top-level domain, required
					+ "(:[0-9]{1,5})?" // Port number
					+ "((/?)|" // Path
					+ "(/[0-9a-zA-Z_!~*'()\\.;?:@&=+$,%#-]+)+/?)$";
				
				// Scheme and host names are case-insensitive.
				Pattern p = Pattern.compile(validUrl, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
				Matcher m = p.matcher(newText);
				if(m.matches())
					return null;
				else
					return "Not a valid URL";
			}
		};
		
		InputDialog inputUrl = new InputDialog(Display.getDefault().getActiveShell(), "Add Torrent by Url", "Enter the Torrent Url", "http://", urlValidator);
		inputUrl.setBlockOnOpen(true);
		// Because of the validator, OK can only be pressed while the text matches, so getValue
		// holds a matching URL.
		if(inputUrl.open() == InputDialog.OK)
			if(serverView != null && !serverView.getViewerSelection().isEmpty())
				if(serverView.getViewerSelection().getFirstElement() instanceof Server) {
					
					// Only the first selected element is used.
					Server server = (Server) serverView.getViewerSelection().getFirstElement();
					try {
						server.getRTorrentManager().torrentAddByUrlAndStart(inputUrl.getValue());
					} catch(Exception e) {
						// A failure from the server call is logged as an error status and printed;
						// the dialog has already closed by then.
						IStatus status = new Status(
								Status.ERROR,
								AnotherTorrentGui.PLUGIN_ID,
								"Could not add torrent",
								e);
						AnotherTorrentGui.getDefault().getLog().log(status);
						e.printStackTrace();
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
				// Flags only an enablement change, which prompts each listener to call isEnabled
				// again.
				HandlerEvent handlerEvent = new HandlerEvent(this, true, false);
				listener.handlerChanged(handlerEvent);
			}
		}
	}

}
