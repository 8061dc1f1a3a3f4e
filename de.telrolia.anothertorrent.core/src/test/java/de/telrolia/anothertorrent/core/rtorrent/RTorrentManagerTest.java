/*
 * Drives each RTorrentManager job against a real rTorrent over SCGI and checks the result either
 * in the model or by reading rTorrent's own getters directly. One process serves the whole class,
 * so tests add torrents under distinct names and always look their own up by hash. The peer test
 * starts a second, throttled instance that connects as a leecher. The URL test starts nginx so
 * that rTorrent can fetch the torrent over HTTP.
 */
package de.telrolia.anothertorrent.core.rtorrent;

import static de.telrolia.anothertorrent.core.RTorrentProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.telrolia.anothertorrent.core.RTorrentProcess;
import de.telrolia.anothertorrent.core.servers.Server;
import de.telrolia.anothertorrent.core.servers.ServerType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every job of RTorrentManager against a real rTorrent, reached as the program reaches it:
 * Server, then its RTorrentManager, then the ConnectionManager.
 */
public class RTorrentManagerTest {

	/**
	 * Shared by every test, so the "main" view also lists torrents left by other tests.
	 */
	private static RTorrentProcess rtorrent;
	private static RTorrentManager manager;

	@BeforeClass
	public static void start() throws Exception {
		rtorrent = new RTorrentProcess();
		// The SOCKET type makes the manager speak SCGI straight to rTorrent's port.
		manager = new Server(ServerType.SOCKET, "test", "127.0.0.1", rtorrent.port).getRTorrentManager();
	}

	@AfterClass
	public static void stop() throws Exception {
		rtorrent.stop();
	}

	static String add(String name, int size) throws Exception {
		return rtorrent.add(manager, name, size);
	}

	/**
	 * Reads a raw getter for a target such as a hash or "hash:f0". Numbers come back as Long, so
	 * expectations use 0L and 1L.
	 */
	static Object get(String target, String command) throws Exception {
		return manager.getXmlrpcManager().sendCommand(command, new Object[] { target });
	}

	@Test
	public void viewNames() throws Exception {
		// containsAll, since rTorrent may list more views than these four.
		assertTrue(manager.getViewNames().containsAll(Arrays.asList("main", "default", "started", "stopped")));
	}

	@Test
	public void viewHoldsTorrentsWithNamesSizesAndHashes() throws Exception {
		String a = add("view-a.bin", 40000);
		String b = add("view-b.bin", 20000);
		TorrentArrayList torrents = manager.getView("main").getTorrents();
		assertEquals("view-a.bin", torrents.getByHash(a).getName());
		assertEquals(Long.valueOf(40000), torrents.getByHash(a).getSize_bytes());
		assertEquals("view-b.bin", torrents.getByHash(b).getName());
		assertEquals(Long.valueOf(20000), torrents.getByHash(b).getSize_bytes());
		assertEquals(b, torrents.getByHash(b).getHash());
	}

	@Test
	public void updateViewCollectsNewUpdatedAndRemoved() throws Exception {
		String kept = add("kept.bin", 20000);
		String gone = add("gone.bin", 20000);
		View view = manager.getView("main");
		Torrent keptTorrent = view.getTorrents().getByHash(kept);
		List<String> events = new ArrayList<String>();
		// Records each event's name together with the sorted, joined names in its list, so the
		// order of the list itself does not matter.
		view.addListener(evt -> events.add(evt.getPropertyName() + ":" + ((TorrentArrayList) evt.getNewValue())
				.stream().map(Torrent::getName).sorted().reduce("", String::concat)));

		// These changes happen after the view was read: one torrent added, one given a new
		// priority, one erased.
		String fresh = add("fresh.bin", 20000);
		manager.torrentSetPriority(kept, 3L);
		manager.torrentErase(gone);
		manager.updateView(view);

		// updateView only fills the pending lists; no event fires until updateGUI().
		assertTrue(events.isEmpty());
		assertEquals(Long.valueOf(3), keptTorrent.getPriority());
		assertTrue(view.updatedTorrents.contains(keptTorrent));
		assertEquals(Arrays.asList(fresh), hashes(view.newTorrents));
		assertEquals(Arrays.asList(gone), hashes(view.removedTorrents));
		assertNull(view.getTorrents().getByHash(gone));
		assertEquals("fresh.bin", view.getTorrents().getByHash(fresh).getName());

		view.updateGUI();
		// The updated list may hold other torrents too, so it is only checked for kept.bin. The
		// new and removed lists must hold exactly one torrent each.
		assertTrue(events.get(0).startsWith(View.PROP_UPDATED) && events.get(0).contains("kept.bin"));
		assertEquals(Arrays.asList(View.PROP_NEW + ":fresh.bin", View.PROP_REMOVED + ":gone.bin"),
				events.subList(1, 3));
	}

	private static List<String> hashes(TorrentArrayList torrents) {
		List<String> hashes = new ArrayList<String>();
		torrents.forEach(t -> hashes.add(t.getHash()));
		return hashes;
	}

	@Test
	public void filesFilledOnceAndUpdated() throws Exception {
		String hash = add("files.bin", 40000);
		Torrent t = manager.getView("main").getTorrents().getByHash(hash);
		manager.getFiles(t);
		// The second call must update the existing row rather than add a second one.
		manager.getFiles(t);
		assertEquals(1, t.getFiles().size());
		File file = t.getFiles().get(0);
		assertEquals("files.bin", file.getPath());
		// 1 is rTorrent's normal file priority, on its scale of 0 off, 1 normal, 2 high.
		assertEquals(Long.valueOf(1), file.getPriority());

		manager.fileSetPriority(hash, 0L, 2L);
		// "hash:f0" targets the first file, the index that fileSetPriority was given.
		assertEquals(2L, get(hash + ":f0", "f.priority"));
		manager.updateFiles(t);
		assertEquals(Long.valueOf(2), file.getPriority());
		// Only the file whose priority changed becomes pending.
		assertEquals(Arrays.asList(file), t.getFiles().updatedFiles);
	}

	@Test
	public void trackersFilledOnceAndUpdated() throws Exception {
		String hash = add("trackers.bin", 20000);
		Torrent t = manager.getView("main").getTorrents().getByHash(hash);
		manager.getTrackers(t);
		manager.getTrackers(t);
		assertEquals(1, t.getTrackers().size());
		Tracker tracker = t.getTrackers().get(0);
		// The announce URL that torrentFor writes into every test torrent.
		assertEquals("http://127.0.0.1:9/announce", tracker.getUrl());
		assertEquals(Long.valueOf(1), tracker.getEnabled());

		manager.trackerSetEnabled(hash, 0L, 0L);
		assertEquals(0L, get(hash + ":t0", "t.is_enabled"));
		manager.updateTrackers(t);
		assertEquals(Long.valueOf(0), tracker.getEnabled());
		assertEquals(Arrays.asList(tracker), t.getTrackers().updatedTrackers);
	}

	@Test
	public void peersJoinAndLeave() throws Exception {
		// 200000 zero bytes make 13 pieces: 12 of 16384 bytes and one of 3392.
		byte[] data = new byte[200000];
		Files.write(rtorrent.downloads.resolve("peers.bin"), data);
		byte[] torrentBytes = RTorrentProcess.torrentFor("peers.bin", data);
		Path file = rtorrent.dir.resolve("peers.torrent");
		Files.write(file, torrentBytes);
		String hash = RTorrentProcess.hashOf(torrentBytes);
		manager.torrentAddByFileAndStart(file.toFile());
		await("peers.bin complete", () -> get(hash, "d.complete").equals(1L));
		Torrent t = manager.getView("main").getTorrents().getByHash(hash);
		manager.getPeers(t);
		// No other client knows this torrent yet, so there are no peers.
		assertTrue(t.getPeers().isEmpty());

		// A second rTorrent, slowed down so that it stays a leeching peer.
		RTorrentProcess leecher = new RTorrentProcess();
		try {
			RTorrentManager other = new Server(ServerType.SOCKET, "leecher", "127.0.0.1", leecher.port)
					.getRTorrentManager();
			// At 1024 bytes per second, 200000 bytes take over three minutes, far beyond the
			// ten-second waits, so the leecher stays connected while the test runs.
			other.setGlobalDownloadRate(1024L);
			Path copy = leecher.dir.resolve("peers.torrent");
			Files.write(copy, torrentBytes);
			other.torrentAddByFileAndStart(copy.toFile());
			await("leecher loaded", () -> other.getView("main").getTorrents().getByHash(hash) != null);
			// Makes the leecher dial the seeder on its fixed peer port for this hash.
			other.getXmlrpcManager().sendCommand("add_peer", new Object[] { hash, "127.0.0.1:" + rtorrent.peerPort });
			// Polls, since the connection is set up only after a while.
			await("peer joined", () -> {
				manager.updatePeers(t);
				return t.getPeers().size() == 1;
			});
			Peer peer = t.getPeers().get(0);
			assertEquals("127.0.0.1", peer.getAddress());
			assertTrue(t.getPeers().updatedPeers.contains(peer));
			// Empties the pending list, so the later check sees only the departure.
			t.getPeers().updateGUI();

			// Stopping and erasing the torrent on the leecher closes its connection to the seeder.
			other.torrentStop(hash);
			other.torrentErase(hash);
			await("peer left", () -> {
				manager.updatePeers(t);
				return t.getPeers().isEmpty();
			});
			// A peer that left is dropped from the list but stays pending, so the viewer learns of
			// it.
			assertEquals(Arrays.asList(peer), t.getPeers().updatedPeers);
		} finally {
			// The second instance is stopped even when an assertion fails.
			leecher.stop();
		}
	}

	@Test
	public void updateTorrentRefreshesOneTorrent() throws Exception {
		String hash = add("single.bin", 20000);
		Torrent t = manager.getView("main").getTorrents().getByHash(hash);
		// The value is changed behind the model's back, so only updateTorrent's multicall can
		// bring it into the Torrent.
		manager.getXmlrpcManager().sendCommand("d.priority.set", new Object[] { hash, 0L });
		manager.updateTorrent(t);
		assertEquals(Long.valueOf(0), t.getPriority());
		// The text form follows the number: priority 0 reads as "off".
		assertEquals("off", t.getPriority_str());
	}

	@Test
	public void stopAndStart() throws Exception {
		String hash = add("startstop.bin", 20000);
		manager.torrentStop(hash);
		// d.state is 0 when stopped and 1 when started.
		assertEquals(0L, get(hash, "d.state"));
		manager.torrentStart(hash);
		assertEquals(1L, get(hash, "d.state"));
	}

	@Test
	public void eraseKeepsTheData() throws Exception {
		String hash = add("erase.bin", 20000);
		manager.torrentErase(hash);
		assertNull(manager.getView("main").getTorrents().getByHash(hash));
		// The torrent is gone from rTorrent, but its data file stays in the download dir.
		assertTrue(Files.exists(rtorrent.downloads.resolve("erase.bin")));
	}

	@Test
	public void rehashFindsChangedData() throws Exception {
		String hash = add("rehash.bin", 40000);
		// Zeros replace the patterned data, so no piece hash matches any more.
		Files.write(rtorrent.downloads.resolve("rehash.bin"), new byte[40000]);
		manager.torrentRehash(hash);
		// Waits until the check has finished and found the torrent incomplete.
		await("rehash", () -> get(hash, "d.complete").equals(0L) && get(hash, "d.is_hash_checking").equals(0L));
		assertEquals(0L, get(hash, "d.completed_bytes"));
	}

	@Test
	public void priorityAndConnectionSeed() throws Exception {
		String hash = add("prio.bin", 20000);
		manager.torrentSetPriority(hash, 1L);
		assertEquals(1L, get(hash, "d.priority"));
		// rTorrent changes the connection type of a stopped torrent only.
		manager.torrentStop(hash);
		manager.torrentSetConnectionSeed(hash, "initial_seed");
		assertEquals("initial_seed", get(hash, "d.connection_current"));
	}

	@Test
	public void addByFileStartsIt() throws Exception {
		String hash = add("byfile.bin", 20000);
		assertEquals(1L, get(hash, "d.state"));
	}

	@Test
	public void addByUrlStartsIt() throws Exception {
		// nginx serves the www dir over HTTP, and rTorrent fetches the torrent from that URL.
		String base = rtorrent.startNginx();
		byte[] torrent = rtorrent.makeTorrent("byurl.bin", 20000);
		Files.write(rtorrent.www().resolve("byurl.torrent"), torrent);
		String hash = RTorrentProcess.hashOf(torrent);
		manager.torrentAddByUrlAndStart(base + "/byurl.torrent");
		// load.start fetches the file in the background, so this polls until the hash shows up in
		// the view.
		await("byurl.bin loaded", () -> manager.getView("main").getTorrents().getByHash(hash) != null);
		assertEquals(1L, get(hash, "d.state"));
	}
}
