package de.telrolia.anothertorrent.gui.commands;

import de.telrolia.anothertorrent.core.rtorrent.Tracker;
import de.telrolia.anothertorrent.gui.AnotherTorrentGui;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This command enables or disables a tracker on a torrent.
 *
 */
public class TrackerChangeEnabledCommand implements IHandler {

	/**
	 * The ID of this command
	 */
	public static final String ID = "de.telrolia.anothertorrent.gui.commands.TrackerChangeEnabledCommand"; //$NON-NLS-1$	

	
	/**
	 * The ID of the tracker parameter
	 */
	public static final String P_TRACKER = "trackerParameter"; //$NON-NLS-1$
	/**
	 * The ID of the enabled parameter
	 */
	public static final String P_ENABLED = "enabledParameter"; //$NON-NLS-1$	

	

	
	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#addHandlerListener(org.eclipse.core.commands.IHandlerListener)
	 */
	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#dispose()
	 */
	@Override
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Any other trigger type does nothing. The caller has to pass the Tracker itself as the
		// event trigger.
		if (event.getTrigger() instanceof Tracker) {
			Tracker t = (Tracker) event.getTrigger();
			
			// A missing or non-numeric enabled parameter throws NumberFormatException here, before
			// any server call is made.
			Long val = Long.parseLong(event.getParameter(P_ENABLED));
			//send the command
			try {
				// Server errors are logged to the plugin log and not rethrown, so execute still
				// returns normally; the tracker keeps the state the server has.
				t.getTorrent().getServer().getRTorrentManager().trackerSetEnabled(t.getTorrent().getHash(), t.getIndex(), val);
			} catch (Exception e) {
				IStatus status = new Status(IStatus.ERROR, AnotherTorrentGui.PLUGIN_ID, "Could not set trackers enabled state", e);
				AnotherTorrentGui.getDefault().getLog().log(status);
				e.printStackTrace();
				return null;
			}
			
			// we now store the new value in our tracker too
			t.setEnabled(val);
		}
		
	
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		return true;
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

	}

}
