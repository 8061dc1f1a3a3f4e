/*
 * Erases a torrent on its server after the user confirms, taking the torrent from the event
 * trigger.
 */
package de.telrolia.anothertorrent.gui.commands;

import de.telrolia.anothertorrent.core.rtorrent.Torrent;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;

public class DeleteTorrentCommand implements IHandler {

	public final static String ID = "de.telrolia.anothertorrent.gui.commands.DeleteTorrentCommand";
	
	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {

	}

	@Override
	public void dispose() {
		
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Triggers that are not a Torrent are ignored.
		if(event.getTrigger() instanceof Torrent) {
			Torrent t = (Torrent) event.getTrigger();
			
			MessageBox confirm = new MessageBox(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					SWT.YES | SWT.NO | SWT.ICON_QUESTION);
			confirm.setMessage("Do you really want to delete the torrent '" + t.getName() + "'?");
			confirm.setText("Delete Torrent?");
			if(confirm.open() == SWT.YES) {
				try {
					// The local state is set to 1 only after the erase call returns. On failure
					// the error is printed and rethrown as ExecutionException, and the local state
					// stays as it was.
					t.getServer().getRTorrentManager().torrentErase(t.getHash());
					t.setState(1L);
				} catch(Exception e) {
					e.printStackTrace();
					throw new ExecutionException("Could not delete torrent", e);
				}
			}
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isHandled() {
		return true;
	}

	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {
		
	}

}
