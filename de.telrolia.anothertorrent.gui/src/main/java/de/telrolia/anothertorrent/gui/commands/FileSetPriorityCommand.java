package de.telrolia.anothertorrent.gui.commands;

import de.telrolia.anothertorrent.core.rtorrent.File;
import de.telrolia.anothertorrent.gui.AnotherTorrentGui;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This command sets the priority of a file.
 *
 */
public class FileSetPriorityCommand implements IHandler {

	/**
	 * The ID of this command
	 */
	public static final String ID = "de.telrolia.anothertorrent.gui.commands.FileSetPriorityCommand"; //$NON-NLS-1$	

	
	/**
	 * The ID of the file parameter
	 */
	public static final String P_FILE = "fileParameter"; //$NON-NLS-1$
	/**
	 * The ID of the priority parameter
	 */
	public static final String P_PRIORITY = "priorityParameter"; //$NON-NLS-1$	

	

	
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
		// Any other trigger type does nothing. The caller has to pass the File itself as the event
		// trigger.
		if (event.getTrigger() instanceof File) {
			File f = (File) event.getTrigger();
			// A missing or non-numeric priority parameter throws NumberFormatException here,
			// before any server call is made.
			Long val = Long.parseLong(event.getParameter(P_PRIORITY));
			
			try {
				f.getTorrent().getServer().getRTorrentManager().fileSetPriority(f.getTorrent().getHash(), f.getIndex(), val);
				// This is sent after fileSetPriority for the same torrent hash, so the update runs
				// after the new priority is set.
				f.getTorrent().getServer().getRTorrentManager().torrentUpdatePriorities(f.getTorrent().getHash());
			} catch (Exception e) {
				// Server errors are logged to the plugin log and not rethrown, so execute still
				// returns normally; the file keeps the priority the server has.
				IStatus status = new Status(IStatus.ERROR, AnotherTorrentGui.PLUGIN_ID, "Could not set file priority", e);
				AnotherTorrentGui.getDefault().getLog().log(status);
				e.printStackTrace();
				return null;
			}
			
			// we now store the new value in our file too
			f.setPriority(val);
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
