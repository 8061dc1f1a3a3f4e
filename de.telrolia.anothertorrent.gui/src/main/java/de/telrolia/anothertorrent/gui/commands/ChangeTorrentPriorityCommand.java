/*
 * Sets a torrent's priority on its server and then mirrors it in the local Torrent. The torrent
 * comes from the event trigger and the value from the priority parameter.
 */
package de.telrolia.anothertorrent.gui.commands;

import de.telrolia.anothertorrent.core.rtorrent.Torrent;
import de.telrolia.anothertorrent.gui.AnotherTorrentGui;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ChangeTorrentPriorityCommand implements IHandler {

	public final static String ID = "de.telrolia.anothertorrent.gui.commands.ChangeTorrentPriorityCommand";
	public final static String P_TORRENT = "torrentParameter";
	public final static String P_PRIORITY = "priorityParameter";
	
	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Triggers that are not a Torrent are ignored, and execute returns null.
		if(event.getTrigger() instanceof Torrent) {
			Torrent t = (Torrent) event.getTrigger();
			// A missing or non-numeric parameter makes parseLong throw NumberFormatException out
			// of execute before the server is contacted.
			Long val = Long.parseLong(event.getParameter(ChangeTorrentPriorityCommand.P_PRIORITY));
			try {
				t.getServer().getRTorrentManager().torrentSetPriority(t.getHash(), val);
			}
			catch(Exception e) {
				IStatus status = new Status(
						Status.ERROR,
						AnotherTorrentGui.PLUGIN_ID,
						"Could not set torrent priority",
						e);
				AnotherTorrentGui.getDefault().getLog().log(status);
				e.printStackTrace();
				// The local torrent keeps the priority the server has.
				return null;
			}
			// Update the local torrent state
			t.setPriority(val);
			// This runs only after the server call succeeds. Example: parameter "2" sets priority
			// 2 and the label "normal". Values outside 0 to 3 change the number but keep the
			// previous label.
			switch(val.intValue()) {
				case 0:
					t.setPriority_str("off");
					break;
				case 1:
					t.setPriority_str("low");
					break;
				case 2:
					t.setPriority_str("normal");
					break;
				case 3:
					t.setPriority_str("high");
					break;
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
