/*
 * Starts one rTorrent for the class and reaches it through a socket RTorrentManager. Each test
 * adds its own torrent with torrent(), runs a handler on it through run(), and reads the result
 * straight back from rTorrent with get(), often also checking the model object. The tests that
 * need SWT create a Shell on the default display, and the URL dialog test answers the modal dialog
 * from a timer.
 */
package de.telrolia.anothertorrent.gui.commands;

import static de.telrolia.anothertorrent.core.RTorrentProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.telrolia.anothertorrent.core.RTorrentProcess;
import de.telrolia.anothertorrent.core.rtorrent.RTorrentManager;
import de.telrolia.anothertorrent.core.rtorrent.Torrent;
import de.telrolia.anothertorrent.core.servers.Server;
import de.telrolia.anothertorrent.core.servers.ServerType;
import de.telrolia.anothertorrent.gui.views.Providers.TorrentListViewPriorityEditingSupport;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The torrent, file and tracker handlers with model objects that RTorrentManager fetched from a
 * real rTorrent; each change is read back from rTorrent.
 */
public class HandlersTest {

	private static RTorrentProcess rtorrent;
	private static RTorrentManager manager;

	@BeforeClass
	public static void start() throws Exception {
		rtorrent = new RTorrentProcess();
		// Only the RTorrentManager is kept; its XML-RPC manager serves the direct reads in get().
		manager = new Server(ServerType.SOCKET, "test", "127.0.0.1", rtorrent.port).getRTorrentManager();
	}

	@AfterClass
	public static void stop() throws Exception {
		rtorrent.stop();
	}

	/** A new complete, started torrent as the torrent list shows it. */
	static Torrent torrent(String name) throws Exception {
		// The hash that rtorrent.add returns is looked up in the "main" view's torrent list, so
		// handlers get the same kind of Torrent the list view holds.
		String hash = rtorrent.add(manager, name, 20000);
		return manager.getView("main").getTorrents().getByHash(hash);
	}

	static Object get(String target, String command) throws Exception {
		// The target is the first argument: a bare hash for d.* commands, hash:f0 for the first
		// file and hash:t0 for the first tracker.
		return manager.getXmlrpcManager().sendCommand(command, new Object[] { target });
	}

	static void run(IHandler handler, Object trigger, String... parameters) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// Parameters come as name/value pairs, for example ("p", "0") gives {p=0}; an odd count
		// fails on parameters[i + 1].
		for (int i = 0; i < parameters.length; i += 2) {
			params.put(parameters[i], parameters[i + 1]);
		}
		// No command and no application context are given, because the handlers read only the
		// trigger and the parameter map.
		handler.execute(new ExecutionEvent(null, params, trigger, null));
	}

	@Test
	public void priorityCellSetsTorrentPriority() throws Exception {
		Torrent t = torrent("cell.bin");
		// The editing support needs a TableViewer, which needs a shell; the finally block disposes
		// the shell even when setValue throws.
		Shell shell = new Shell(Display.getDefault());
		try {
			TableViewer viewer = new TableViewer(shell);
			// The anonymous subclass exists only to reach setValue; index 3 must come out as
			// rTorrent priority 3 and as "high" in the model.
			new TorrentListViewPriorityEditingSupport(viewer) {
				void choose(int index) {
					setValue(t, Integer.valueOf(index));
				}
			}.choose(3);
		} finally {
			shell.dispose();
		}
		assertEquals(3L, get(t.getHash(), "d.priority"));
		assertEquals("high", t.getPriority_str());
	}

	@Test
	public void filePriority() throws Exception {
		Torrent t = torrent("file.bin");
		// Fills the torrent's file list, which get(0) below relies on.
		manager.getFiles(t);
		run(new FileSetPriorityCommand(), t.getFiles().get(0), FileSetPriorityCommand.P_PRIORITY, "0");
		// Both sides are checked: rTorrent reports priority 0 and the model's file was updated to
		// 0 as well.
		assertEquals(0L, get(t.getHash() + ":f0", "f.priority"));
		assertEquals(Long.valueOf(0), t.getFiles().get(0).getPriority());
	}

	@Test
	public void trackerEnabled() throws Exception {
		Torrent t = torrent("tracker.bin");
		// Fills the tracker list first, so get(0) is the tracker addressed as t0.
		manager.getTrackers(t);
		run(new TrackerChangeEnabledCommand(), t.getTrackers().get(0), TrackerChangeEnabledCommand.P_ENABLED, "0");
		// Only rTorrent's value is checked here, not the model's.
		assertEquals(0L, get(t.getHash() + ":t0", "t.is_enabled"));
	}

	/**
	 * rTorrent refuses the change while the torrent runs (the handler would then reach its error
	 * log, which does not exist without OSGi), and picks the type anew when it starts.
	 */
	@Test
	public void connectionSeedOfARunningTorrent() throws Exception {
		Torrent t = torrent("seed.bin");
		run(new DownloadSetConnectionSeed(), t, DownloadSetConnectionSeed.P_CONNECTION_SEED,
				DownloadSetConnectionSeed.P_INITIAL_SEED);
		// The torrent is running again afterwards, and the model holds the type that was asked
		// for.
		assertEquals(1L, get(t.getHash(), "d.state"));
		assertEquals("initial_seed", t.getConnection_seed());
	}

	@Test
	public void stopAndStart() throws Exception {
		Torrent t = torrent("stopstart.bin");
		run(new StopTorrentCommand(), t);
		assertEquals(0L, get(t.getHash(), "d.state"));
		run(new StartTorrentCommand(), t);
		assertEquals(1L, get(t.getHash(), "d.state"));
	}

	@Test
	public void rehash() throws Exception {
		Torrent t = torrent("rehash.bin");
		// Replaces the downloaded file's content with zero bytes, which the test expects not to
		// match the torrent's data; the check runs inside rTorrent, so await polls until
		// d.complete drops to 0.
		Files.write(rtorrent.downloads.resolve("rehash.bin"), new byte[20000]);
		run(new TorrentRehashCommand(), t);
		await("rehash", () -> get(t.getHash(), "d.complete").equals(0L));
	}

	/** Trackers and torrent sites often listen on a five-digit port. */
	@Test
	public void urlWithFiveDigitPortEnablesOk() throws Exception {
		// A one-element array, so the anonymous Runnable can write the result back to this method.
		boolean[] okEnabled = new boolean[1];
		Display display = Display.getDefault();
		// Every 100 ms it looks for the visible "Add Torrent by Url" shell; once found, it types
		// the URL into each editable Text, records whether OK is enabled and closes the shell, and
		// otherwise it schedules itself again.
		Runnable answer = new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if ("Add Torrent by Url".equals(shell.getText()) && shell.isVisible()) {
						for (Control c : controls(shell)) {
							// Read-only Text fields are skipped, so only fields the user could
							// type in receive the URL.
							if (c instanceof Text && (c.getStyle() & SWT.READ_ONLY) == 0) {
								((Text) c).setText("http://tracker.example.org:51413/files/a.torrent");
							}
						}
						for (Control c : controls(shell)) {
							if (c instanceof Button && "OK".equals(((Button) c).getText())) {
								okEnabled[0] = c.isEnabled();
							}
						}
						// Closing the shell ends the dialog's modal loop, so execute below
						// returns.
						shell.close();
						return;
					}
				}
				display.timerExec(100, this);
			}
		};
		// Scheduled before execute, because execute blocks in the dialog's event loop, which is
		// where timerExec runnables then run.
		display.timerExec(100, answer);
		// The event has no trigger, so the command does not depend on one.
		new AddTorrentByUrlCommand().execute(new ExecutionEvent());
		assertTrue(okEnabled[0]);
	}

	/**
	 * Collects all descendants depth first, each parent before its children, so nested fields and
	 * buttons are found too.
	 */
	static List<Control> controls(Composite parent) {
		List<Control> all = new ArrayList<Control>();
		for (Control c : parent.getChildren()) {
			all.add(c);
			if (c instanceof Composite) {
				all.addAll(controls((Composite) c));
			}
		}
		return all;
	}
}
