/*
 * Pins down behaviour of the model that needs no server: which changes Torrent.update() reports,
 * how TorrentArrayList matches by hash, the order and clearing of View events, and the derived
 * percent, ETA and ratio. Torrents are built by reflection through the full constructor, from
 * default arguments with only a few positions changed.
 */
package de.telrolia.anothertorrent.core.rtorrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of the model that the list and details jobs rest on.
 */
public class ModelRulesTest {

	// Positions in the argument list of the Torrent constructor and Torrent.update().
	private static final int COMPLETED_BYTES = 6, DOWN_RATE = 13, FREE_DISKSPACE = 15, HASH = 16, NAME = 25,
			RATIO = 34, SIZE_BYTES = 35;

	/** The full constructor; its parameter types are those of update() too. */
	private static final Constructor<?> CONSTRUCTOR = Arrays.stream(Torrent.class.getConstructors())
			.filter(c -> c.getParameterCount() > 0).findFirst().get();

	/**
	 * A fixed locale makes getRatioFormated() print a decimal point, as the expected "1.5" needs.
	 */
	@BeforeClass
	public static void decimalPoint() {
		Locale.setDefault(Locale.US);
	}

	/** The arguments of a torrent with every String "" and every Long 0, changed at the given positions. */
	private static Object[] args(Object... changes) {
		Class<?>[] types = CONSTRUCTOR.getParameterTypes();
		Object[] args = new Object[types.length];
		// Booleans get true, and any other parameter type gets null.
		for (int i = 0; i < types.length; i++) {
			args[i] = types[i] == String.class ? "" : types[i] == Long.class ? (Object) 0L
					: types[i] == boolean.class ? (Object) true : null;
		}
		// Changes are index/value pairs: args(NAME, "a") puts "a" at position 25.
		for (int i = 0; i < changes.length; i += 2) {
			args[(Integer) changes[i]] = changes[i + 1];
		}
		return args;
	}

	private static Torrent torrent(Object... changes) throws Exception {
		return (Torrent) CONSTRUCTOR.newInstance(args(changes));
	}

	private static int update(Torrent t, Object... changes) throws Exception {
		// update() takes the same parameter types, so the lookup reuses the constructor's.
		Method update = Torrent.class.getMethod("update", CONSTRUCTOR.getParameterTypes());
		return (Integer) update.invoke(t, args(changes));
	}

	@Test
	public void updateReportsChangesButNotFreeDiskSpaceAlone() throws Exception {
		Torrent t = torrent(NAME, "a", FREE_DISKSPACE, 100L);
		assertEquals(0, update(t, NAME, "a", FREE_DISKSPACE, 100L));
		// Free disk space changing alone counts as no change (0), yet the new value is still
		// stored. The name change below returns 1.
		assertEquals(0, update(t, NAME, "a", FREE_DISKSPACE, 50L));
		assertEquals(Long.valueOf(50), t.getFree_diskspace());
		assertEquals(1, update(t, NAME, "b", FREE_DISKSPACE, 50L));
		assertEquals("b", t.getName());
	}

	@Test
	public void torrentListMatchesByHash() throws Exception {
		TorrentArrayList list = new TorrentArrayList();
		Torrent listed = torrent(HASH, "AAAA");
		list.add(listed);
		// A separate instance with the same hash counts as contained, so list equality goes by
		// hash, not identity.
		assertTrue(list.contains(torrent(HASH, "AAAA")));
		assertFalse(list.contains(torrent(HASH, "BBBB")));
		assertSame(listed, list.getByHash("AAAA"));
		assertNull(list.getByHash("BBBB"));
	}

	@Test
	public void viewFiresUpdatedNewRemovedInOrderThenClears() throws Exception {
		View view = new View("main");
		List<String> events = new ArrayList<String>();
		view.addListener(evt -> events.add(evt.getPropertyName()));
		// The lists are filled in reverse order, yet the events come as updated, new, removed. The
		// second updateGUI() fires nothing because the lists were emptied.
		view.removedTorrents.add(torrent(HASH, "C"));
		view.newTorrents.add(torrent(HASH, "B"));
		view.updatedTorrents.add(torrent(HASH, "A"));
		view.updateGUI();
		assertEquals(Arrays.asList(View.PROP_UPDATED, View.PROP_NEW, View.PROP_REMOVED), events);
		assertTrue(view.updatedTorrents.isEmpty() && view.newTorrents.isEmpty() && view.removedTorrents.isEmpty());
		view.updateGUI();
		assertEquals(3, events.size());

		// A setter on a listed torrent is passed on at once.
		Torrent listed = torrent(HASH, "D");
		view.addTorrent(listed);
		listed.setPriority(3L);
		assertEquals(View.PROP_UPDATED, events.get(3));
		assertEquals(Arrays.asList(listed), view.updatedTorrents);
	}

	@Test
	public void percentEtaAndRatio() throws Exception {
		assertEquals(Integer.valueOf(75), torrent(COMPLETED_BYTES, 750L, SIZE_BYTES, 1000L).getDonePercent());
		// 999 of 1000 gives 99, so the percent is cut, not rounded up.
		assertEquals(Integer.valueOf(99), torrent(COMPLETED_BYTES, 999L, SIZE_BYTES, 1000L).getDonePercent());

		// 1000 bytes at 300 per second must give 3. With no download rate the ETA is
		// Long.MAX_VALUE, and with nothing left it is 0.
		assertEquals(Long.valueOf(3), torrent(SIZE_BYTES, 1000L, DOWN_RATE, 300L).getETA());
		assertEquals(Long.valueOf(Long.MAX_VALUE), torrent(SIZE_BYTES, 1000L).getETA());
		assertEquals(Long.valueOf(0), torrent(COMPLETED_BYTES, 1000L, SIZE_BYTES, 1000L).getETA());

		// The ratio is held in thousandths: 1500 shows as 1.5, 1234 as 1.23, and 0 shows with no
		// decimals.
		assertEquals("1.5", torrent(RATIO, 1500L).getRatioFormated());
		assertEquals("1.23", torrent(RATIO, 1234L).getRatioFormated());
		assertEquals("0", torrent(RATIO, 0L).getRatioFormated());
	}
}
