/*
 * Takes the Torrent from the event's trigger, asks its server's RTorrentManager to stop it by
 * hash, and then marks the local model as stopped with state 0. Any failure is printed and
 * rethrown as an ExecutionException, leaving the state untouched. A trigger that is not a Torrent
 * does nothing.
 */
package de.telrolia.anothertorrent.gui.commands;

import de.telrolia.anothertorrent.core.rtorrent.Torrent;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;

/**
 * Stops the trigger torrent on its server. Always enabled; non-Torrent triggers are ignored.
 */
public class StopTorrentCommand implements IHandler {

	public final static String ID = "de.telrolia.anothertorrent.gui.commands.StopTorrentCommand";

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
			try {
				t.getServer().getRTorrentManager().torrentStop(t.getHash());
				// Runs only after torrentStop returns without an exception, so the model shows
				// stopped without waiting for the next refresh.
				t.setState(0L);
			} catch(Exception e) {
				e.printStackTrace();
				throw new ExecutionException("Could not stop torrent", e);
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
