/*
 * Takes the Torrent from the event's trigger and asks its server's RTorrentManager to rehash it by
 * hash. Any failure is printed and rethrown as an ExecutionException. A trigger that is not a
 * Torrent does nothing.
 */
package de.telrolia.anothertorrent.gui.commands;

import de.telrolia.anothertorrent.core.rtorrent.Torrent;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;

/**
 * Checks the hash of the trigger torrent on its server. Always enabled; non-Torrent triggers are ignored.
 */
public class TorrentRehashCommand implements IHandler {

	public final static String ID = "de.telrolia.anothertorrent.gui.commands.TorrentRehashCommand";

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
				// No local state is changed here: the result of the check only shows in rTorrent
				// later, which is why HandlersTest polls d.complete afterwards.
				t.getServer().getRTorrentManager().torrentRehash(t.getHash());
			} catch(Exception e) {
				e.printStackTrace();
				throw new ExecutionException("Could not rehash torrent", e);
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
