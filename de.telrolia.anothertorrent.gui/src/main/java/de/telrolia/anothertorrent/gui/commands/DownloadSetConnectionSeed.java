/*
 * Changes a torrent's connection seed on its server to the value of the P_CONNECTION_SEED
 * parameter, then stores that value in the local Torrent taken from the event trigger.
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

public class DownloadSetConnectionSeed implements IHandler {

	public static final String ID = "de.telrolia.anothertorrent.gui.commands.DownloadSetConnectionSeed";
	public static final String P_CONNECTION_SEED = "P_CONNECTION_SEED";
	public static final String P_SEED = "seed";
	public static final String P_INITIAL_SEED = "initial_seed";
	
	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(event.getTrigger() instanceof Torrent) {
			Torrent t = (Torrent) event.getTrigger();
			String val = event.getParameter(P_CONNECTION_SEED);
			try {
				// A running torrent has to be stopped while its connection seed changes
				if(t.getState().longValue() != 0L) {
					t.getServer().getRTorrentManager().torrentStop(t.getHash());
					t.getServer().getRTorrentManager().torrentSetConnectionSeed(t.getHash(), val);
					// If stop or set throws, start is skipped, so the torrent remains stopped on
					// the server.
					t.getServer().getRTorrentManager().torrentStart(t.getHash());
				}
				else
					t.getServer().getRTorrentManager().torrentSetConnectionSeed(t.getHash(), val);
			}
			catch(Exception e) {
				IStatus status = new Status(
						Status.ERROR,
						AnotherTorrentGui.PLUGIN_ID,
						"Could not set torrent connection seed",
						e);
				AnotherTorrentGui.getDefault().getLog().log(status);
				e.printStackTrace();
				// On any failure the local connection seed is left unchanged.
				return null;
			}
			t.setConnection_seed(val);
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
