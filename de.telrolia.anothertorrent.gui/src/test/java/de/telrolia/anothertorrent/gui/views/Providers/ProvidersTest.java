/*
 * Tests the status text that TorrentListViewLabelProvider puts in column 1 and the header-click
 * sorting of TableColumnSorter. The status test starts an rtorrent process, reaches it over a
 * socket on the loopback address, adds one torrent and then sets fields on the fetched Torrent to
 * walk the label through each status. The sort test builds a throwaway shell and table ordered by
 * plain string comparison.
 */
package de.telrolia.anothertorrent.gui.views.Providers;

import static org.junit.Assert.assertEquals;

import de.telrolia.anothertorrent.core.RTorrentProcess;
import de.telrolia.anothertorrent.core.rtorrent.RTorrentManager;
import de.telrolia.anothertorrent.core.rtorrent.Torrent;
import de.telrolia.anothertorrent.core.servers.Server;
import de.telrolia.anothertorrent.core.servers.ServerType;

import java.util.Arrays;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.Test;

public class ProvidersTest {

	@Test
	public void statusTextRules() throws Exception {
		RTorrentProcess rtorrent = new RTorrentProcess();
		try {
			RTorrentManager manager = new Server(ServerType.SOCKET, "test", "127.0.0.1", rtorrent.port)
					.getRTorrentManager();
			// The returned hash finds the added torrent in the "main" view.
			String hash = rtorrent.add(manager, "status.bin", 20000);
			Torrent t = manager.getView("main").getTorrents().getByHash(hash);
			TorrentListViewLabelProvider labels = new TorrentListViewLabelProvider();

			// A freshly added torrent with no connected peers reads Started.
			assertEquals("Started", labels.getColumnText(t, 1));
			t.setPeers_connected(1L);
			// One connected peer turns Started into Seeding.
			assertEquals("Seeding", labels.getColumnText(t, 1));
			// Making the current connection equal the leech one turns the same torrent into
			// Leeching, so the connection type picks between the two.
			t.setConnection_current(t.getConnection_leech());
			assertEquals("Leeching", labels.getColumnText(t, 1));
			t.setHashing(1L);
			// Hashing wins over Leeching while the hashing flag is set.
			assertEquals("Hashing", labels.getColumnText(t, 1));
			// Hashing and peers are cleared first so that only the zero state is left to explain
			// Stopped.
			t.setHashing(0L);
			t.setPeers_connected(0L);
			t.setState(0L);
			assertEquals("Stopped", labels.getColumnText(t, 1));
		} finally {
			// In finally, so the process ends even when an assertion fails.
			rtorrent.stop();
		}
	}

	@Test
	public void secondHeaderClickFlipsTheOrder() {
		Shell shell = new Shell(Display.getDefault());
		try {
			TableViewer viewer = new TableViewer(shell);
			TableColumn column = new TableColumn(viewer.getTable(), SWT.NONE);
			// Nothing keeps this reference, yet the clicks below sort the table, so constructing
			// the sorter is what attaches it.
			new TableColumnSorter(viewer, column) {
				@Override
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((String) e1).compareTo((String) e2);
				}
			};
			viewer.setContentProvider(ArrayContentProvider.getInstance());
			viewer.setLabelProvider(new LabelProvider());
			viewer.setInput(Arrays.asList("b", "c", "a"));

			// First click sorts ascending: "a" on top, direction UP.
			column.notifyListeners(SWT.Selection, new Event());
			assertEquals("a", viewer.getTable().getItem(0).getText());
			assertEquals(SWT.UP, viewer.getTable().getSortDirection());
			// A second click on the same column reverses it: "c" on top, direction DOWN.
			column.notifyListeners(SWT.Selection, new Event());
			assertEquals("c", viewer.getTable().getItem(0).getText());
			assertEquals(SWT.DOWN, viewer.getTable().getSortDirection());
		} finally {
			shell.dispose();
		}
	}
}
