package de.telrolia.anothertorrent.core.rtorrent;

import de.telrolia.anothertorrent.core.servers.Server;
import de.telrolia.anothertorrent.core.servers.ServerType;
import de.telrolia.anothertorrent.core.xmlrpc.ConnectionManager;
import de.telrolia.anothertorrent.core.xmlrpc.XmlrpcManager;
import de.telrolia.anothertorrent.core.xmlrpc.XmlrpcSocketManager;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.xmlrpc.XmlRpcException;

/**
 * The rTorrent client of one server. Every command takes its target first: "" for global
 * commands, the hash for d.*, "HASH:f<i>" / "HASH:t<i>" for one file / tracker.
 * The update methods run in background jobs, so they change the model only through its update()
 * methods and pending lists; the setters would fire events into the viewers off the UI thread.
 */
public class RTorrentManager {

	/** The getters in the order of the Torrent constructor and Torrent.update(). */
	private static final String[] TORRENT_FIELDS = { "d.base_filename", "d.base_path", "d.bytes_done",
			"d.chunk_size", "d.chunks_hashed", "d.complete", "d.completed_bytes", "d.completed_chunks",
			"d.connection_current", "d.connection_leech", "d.connection_seed", "d.creation_date", "d.directory",
			"d.down.rate", "d.down.total", "d.free_diskspace", "d.hash", "d.hashing", "d.ignore_commands",
			"d.left_bytes", "d.local_id", "d.local_id_html", "d.max_file_size", "d.message", "d.peers_min",
			"d.name", "d.peer_exchange", "d.peers_accounted", "d.peers_complete", "d.peers_connected",
			"d.peers_max", "d.peers_not_connected", "d.priority", "d.priority_str", "d.ratio", "d.size_bytes",
			"d.size_chunks", "d.size_files", "d.skip.rate", "d.skip.total", "d.state", "d.state_changed",
			"d.tied_to_file", "d.tracker_focus", "d.tracker_numwant", "d.tracker_size", "d.up.rate", "d.up.total",
			"d.uploads_max", "d.is_active", "d.is_hash_checked", "d.is_hash_checking", "d.is_multi_file",
			"d.is_open", "d.is_private" };

	/** Position of d.hash in TORRENT_FIELDS. */
	private static final int HASH = 16;

	/**
	 * Order must match the File constructor and File.update(): updateFiles reads r[0] to r[15] by
	 * position.
	 */
	private static final String[] FILE_FIELDS = { "f.completed_chunks", "f.frozen_path", "f.is_created",
			"f.is_open", "f.last_touched", "f.match_depth_next", "f.match_depth_prev", "f.offset", "f.path",
			"f.path_components", "f.path_depth", "f.priority", "f.range_first", "f.range_second", "f.size_bytes",
			"f.size_chunks" };

	/**
	 * Index 5, p.id, is the column updatePeers uses to match rows to existing peers.
	 */
	private static final String[] PEER_FIELDS = { "p.address", "p.client_version", "p.completed_percent",
			"p.down_rate", "p.down_total", "p.id", "p.id_html", "p.options_str", "p.peer_rate", "p.peer_total",
			"p.port", "p.up_rate", "p.up_total", "p.is_encrypted", "p.is_incoming", "p.is_obfuscated",
			"p.is_snubbed" };

	private static final String[] TRACKER_FIELDS = { "t.group", "t.id", "t.min_interval", "t.normal_interval",
			"t.scrape_complete", "t.scrape_downloaded", "t.scrape_time_last", "t.type", "t.url", "t.is_enabled",
			"t.is_open" };

	private final Server server;

	private final ConnectionManager connection;

	/**
	 * Connects by SCGI socket for ServerType.SOCKET, else by URL; a malformed URL throws.
	 */
	public RTorrentManager(Server server) throws XmlRpcException {
		this.server = server;
		if (server.getType() == ServerType.SOCKET) {
			connection = new XmlrpcSocketManager(server.getHost(), server.getPort());
		} else {
			connection = new XmlrpcManager(server.getUrl());
		}
		// connect() runs here, so a Server whose settings fail to connect cannot get a manager.
		connection.connect();
	}

	public ConnectionManager getXmlrpcManager() {
		return connection;
	}

	public Long getGlobalUpRate() throws XmlRpcException {
		return l(call("throttle.global_up.rate", ""));
	}

	public Long getGlobalDownRate() throws XmlRpcException {
		return l(call("throttle.global_down.rate", ""));
	}

	/** The global upload limit in bytes per second. */
	public Long getGlobalUploadRate() throws XmlRpcException {
		return l(call("throttle.global_up.max_rate", ""));
	}

	public Long getGlobalDownloadRate() throws XmlRpcException {
		return l(call("throttle.global_down.max_rate", ""));
	}

	public void setGlobalUploadRate(Long rate) throws XmlRpcException {
		call("throttle.global_up.max_rate.set", "", rate);
	}

	public void setGlobalDownloadRate(Long rate) throws XmlRpcException {
		call("throttle.global_down.max_rate.set", "", rate);
	}

	public String getGlobalClientVersion() throws XmlRpcException {
		return s(call("system.client_version", ""));
	}

	public String getGlobalLibVersion() throws XmlRpcException {
		return s(call("system.library_version", ""));
	}

	public List<String> getViewNames() throws XmlRpcException {
		List<String> names = new ArrayList<String>();
		for (Object name : (Object[]) call("view.list", "")) {
			names.add(s(name));
		}
		return names;
	}

	/**
	 * A new View holding one Torrent per row of the rTorrent view.
	 */
	public View getView(String name) throws XmlRpcException {
		View view = new View(name);
		// d.multicall2 takes an empty target first, then the view name, then the getters.
		for (Object row : multicall("d.multicall2", "", name, TORRENT_FIELDS)) {
			view.addTorrent(newTorrent((Object[]) row));
		}
		return view;
	}

	/**
	 * Brings the view in line with rTorrent: changed torrents go to updatedTorrents, new ones are
	 * added and go to newTorrents, vanished ones are removed and go to removedTorrents. The events
	 * fire later, from View.updateGUI() on the UI thread.
	 */
	public void updateView(View view) throws XmlRpcException {
		TorrentArrayList torrents = view.getTorrents();
		// The existing flag marks the torrents seen in this sweep; update() sets it again.
		for (Torrent t : torrents) {
			t.setExisting(false);
		}
		for (Object o : multicall("d.multicall2", "", view.getName(), TORRENT_FIELDS)) {
			Object[] row = (Object[]) o;
			// Rows are matched by the d.hash column. HASH must move if TORRENT_FIELDS gains an
			// entry before d.hash, or the lookup reads another column.
			Torrent t = torrents.getByHash((String) row[HASH]);
			if (t == null) {
				t = newTorrent(row);
				view.addTorrent(t);
				view.newTorrents.add(t);
			} else if (update(t, row) == 1) {
				view.updatedTorrents.add(t);
			}
		}
		// Iterates over a copy because removeTorrent() changes the list being walked.
		for (Torrent t : new ArrayList<Torrent>(torrents)) {
			if (!t.isExisting()) {
				view.removeTorrent(t);
				view.removedTorrents.add(t);
			}
		}
	}

	/**
	 * Refreshes one torrent's values with one system.multicall of all its getters.
	 */
	public void updateTorrent(Torrent t) throws XmlRpcException {
		// One {methodName, params} struct per getter, each with the hash as its only parameter, so
		// the whole refresh is one round trip.
		Object[] calls = new Object[TORRENT_FIELDS.length];
		for (int i = 0; i < calls.length; i++) {
			Map<String, Object> call = new HashMap<String, Object>();
			call.put("methodName", TORRENT_FIELDS[i]);
			call.put("params", new Object[] { t.getHash() });
			calls[i] = call;
		}
		// The struct array is wrapped once more because it is the single parameter of
		// system.multicall.
		Object[] results = (Object[]) call("system.multicall", new Object[] { calls });
		Object[] row = new Object[results.length];
		for (int i = 0; i < row.length; i++) {
			// A failed call answers a fault struct instead of a one-element array.
			if (!(results[i] instanceof Object[])) {
				throw new XmlRpcException("Could not read " + TORRENT_FIELDS[i] + ": " + results[i]);
			}
			row[i] = ((Object[]) results[i])[0];
		}
		update(t, row);
	}

	/** Fills the torrent's file list; a second call updates the rows instead of adding them. */
	public void getFiles(Torrent t) throws XmlRpcException {
		updateFiles(t);
	}

	public void updateFiles(Torrent t) throws XmlRpcException {
		FileArrayList files = t.getFiles();
		Object[] rows = multicall("f.multicall", t.getHash(), "", FILE_FIELDS);
		// Files are matched by position: row i always updates the i-th File. Rows beyond the
		// current size are added; existing Files are never removed here.
		for (int i = 0; i < rows.length; i++) {
			Object[] r = (Object[]) rows[i];
			if (i < files.size()) {
				File f = files.get(i);
				if (f.update(l(r[0]), s(r[1]), l(r[2]), l(r[3]), l(r[4]), l(r[5]), l(r[6]), l(r[7]), s(r[8]),
						s(r[9]), l(r[10]), l(r[11]), l(r[12]), l(r[13]), l(r[14]), l(r[15])) == 1) {
					files.updatedFiles.add(f);
				}
			} else {
				t.addFile(new File(l(r[0]), s(r[1]), l(r[2]), l(r[3]), l(r[4]), l(r[5]), l(r[6]), l(r[7]), s(r[8]),
						s(r[9]), l(r[10]), l(r[11]), l(r[12]), l(r[13]), l(r[14]), l(r[15]), Long.valueOf(i), t));
			}
		}
	}

	/** Fills the torrent's peer list; a second call updates it instead of adding the peers again. */
	public void getPeers(Torrent t) throws XmlRpcException {
		updatePeers(t);
	}

	/**
	 * Peers come and go: joined and left peers are put in the pending list too, so the viewer
	 * learns of them.
	 */
	public void updatePeers(Torrent t) throws XmlRpcException {
		PeerArrayList peers = t.getPeers();
		for (Peer p : peers) {
			p.setExisting(false);
		}
		for (Object o : multicall("p.multicall", t.getHash(), "", PEER_FIELDS)) {
			Object[] r = (Object[]) o;
			Peer peer = null;
			// Linear scan for every row; if several peers share an id, the last one wins.
			for (Peer p : peers) {
				if (p.getId().equals(r[5])) {
					peer = p;
				}
			}
			if (peer == null) {
				peer = new Peer(s(r[0]), s(r[1]), l(r[2]), l(r[3]), l(r[4]), s(r[5]), s(r[6]), s(r[7]), l(r[8]),
						l(r[9]), l(r[10]), l(r[11]), l(r[12]), l(r[13]), l(r[14]), l(r[15]), l(r[16]), t, true);
				t.addPeer(peer);
				peers.updatedPeers.add(peer);
			} else if (peer.update(s(r[0]), s(r[1]), l(r[2]), l(r[3]), l(r[4]), s(r[5]), s(r[6]), s(r[7]), l(r[8]),
					l(r[9]), l(r[10]), l(r[11]), l(r[12]), l(r[13]), l(r[14]), l(r[15]), l(r[16]), true) == 1) {
				peers.updatedPeers.add(peer);
			}
		}
		// A copy again, since peers.remove() runs inside the loop.
		for (Peer p : new ArrayList<Peer>(peers)) {
			if (!p.isExisting()) {
				// Unhooked first so the dropped peer no longer feeds updatedPeers through its own
				// events.
				p.removePropertyChangeListener(peers);
				peers.remove(p);
				peers.updatedPeers.add(p);
			}
		}
	}

	/** Fills the torrent's tracker list; a second call updates the rows instead of adding them. */
	public void getTrackers(Torrent t) throws XmlRpcException {
		updateTrackers(t);
	}

	public void updateTrackers(Torrent t) throws XmlRpcException {
		TrackerArrayList trackers = t.getTrackers();
		Object[] rows = multicall("t.multicall", t.getHash(), "", TRACKER_FIELDS);
		for (int i = 0; i < rows.length; i++) {
			Object[] r = (Object[]) rows[i];
			if (i < trackers.size()) {
				Tracker tracker = trackers.get(i);
				if (tracker.update(s(r[0]), s(r[1]), l(r[2]), l(r[3]), l(r[4]), l(r[5]), l(r[6]), l(r[7]), s(r[8]),
						l(r[9]), l(r[10])) == 1) {
					trackers.updatedTrackers.add(tracker);
				}
			} else {
				t.addTracker(new Tracker(s(r[0]), s(r[1]), l(r[2]), l(r[3]), l(r[4]), l(r[5]), l(r[6]), l(r[7]),
						s(r[8]), l(r[9]), l(r[10]), t, Long.valueOf(i)));
			}
		}
	}

	public void torrentStart(String hash) throws XmlRpcException {
		call("d.start", hash);
	}

	public void torrentStop(String hash) throws XmlRpcException {
		call("d.stop", hash);
	}

	/** Removes the torrent from rTorrent; the data on disk stays. */
	public void torrentErase(String hash) throws XmlRpcException {
		call("d.erase", hash);
	}

	public void torrentRehash(String hash) throws XmlRpcException {
		call("d.check_hash", hash);
	}

	/** 0 off, 1 low, 2 normal, 3 high. */
	public void torrentSetPriority(String hash, Long priority) throws XmlRpcException {
		call("d.priority.set", hash, priority);
	}

	/** "seed" or "initial_seed"; rTorrent 0.9.8 sets it as the current connection type. */
	public void torrentSetConnectionSeed(String hash, String value) throws XmlRpcException {
		call("d.connection_current.set", hash, value);
	}

	public void torrentUpdatePriorities(String hash) throws XmlRpcException {
		call("d.update_priorities", hash);
	}

	/** 0 off, 1 normal, 2 high. */
	public void fileSetPriority(String hash, Long index, Long priority) throws XmlRpcException {
		// The target names one file: hash ABC with index 2 gives "ABC:f2".
		call("f.priority.set", hash + ":f" + index, priority);
	}

	public void trackerSetEnabled(String hash, Long index, Long value) throws XmlRpcException {
		call("t.is_enabled.set", hash + ":t" + index, value);
	}

	public void torrentAddByUrlAndStart(String url) throws XmlRpcException {
		call("load.start", "", url);
	}

	/** Sends the file's bytes, so a server on another machine can load it too. */
	public void torrentAddByFileAndStart(java.io.File file) throws XmlRpcException, IOException {
		// The whole file is read into memory; an unreadable file throws IOException before
		// anything is sent.
		call("load.raw_start", "", Files.readAllBytes(file.toPath()));
	}

	private Object call(String cmd, Object... params) throws XmlRpcException {
		return connection.sendCommand(cmd, params);
	}

	/** A *.multicall of the given getters: one array of values per item. */
	private Object[] multicall(String cmd, String target, String second, String[] fields) throws XmlRpcException {
		// Example: target H, second "" and fields {"f.path", "f.size_bytes"} give [H, "",
		// "f.path=", "f.size_bytes="].
		Object[] params = new Object[fields.length + 2];
		params[0] = target;
		params[1] = second;
		for (int i = 0; i < fields.length; i++) {
			// Each getter is sent as "name=", the form the *.multicall commands take.
			params[i + 2] = fields[i] + "=";
		}
		return (Object[]) call(cmd, params);
	}

	private Torrent newTorrent(Object[] r) {
		// r[i] follows TORRENT_FIELDS. Columns 9 and 10, connection_leech and connection_seed, go
		// through type() so "" becomes "leech" or "seed".
		return new Torrent(s(r[0]), s(r[1]), l(r[2]), l(r[3]), l(r[4]), l(r[5]), l(r[6]), l(r[7]), s(r[8]),
				type(r[9], "leech"), type(r[10], "seed"), l(r[11]), s(r[12]), l(r[13]), l(r[14]), l(r[15]), s(r[16]), l(r[17]), l(r[18]),
				l(r[19]), s(r[20]), s(r[21]), l(r[22]), s(r[23]), l(r[24]), s(r[25]), l(r[26]), l(r[27]), l(r[28]),
				l(r[29]), l(r[30]), l(r[31]), l(r[32]), s(r[33]), l(r[34]), l(r[35]), l(r[36]), l(r[37]), l(r[38]),
				l(r[39]), l(r[40]), l(r[41]), s(r[42]), l(r[43]), l(r[44]), l(r[45]), l(r[46]), l(r[47]), l(r[48]),
				l(r[49]), l(r[50]), l(r[51]), l(r[52]), l(r[53]), l(r[54]), true, server);
	}

	private int update(Torrent t, Object[] r) {
		// Same column mapping as newTorrent(); both must change together with the Torrent
		// constructor and Torrent.update().
		return t.update(s(r[0]), s(r[1]), l(r[2]), l(r[3]), l(r[4]), l(r[5]), l(r[6]), l(r[7]), s(r[8]),
				type(r[9], "leech"), type(r[10], "seed"), l(r[11]), s(r[12]), l(r[13]), l(r[14]), l(r[15]), s(r[16]), l(r[17]), l(r[18]),
				l(r[19]), s(r[20]), s(r[21]), l(r[22]), s(r[23]), l(r[24]), s(r[25]), l(r[26]), l(r[27]), l(r[28]),
				l(r[29]), l(r[30]), l(r[31]), l(r[32]), s(r[33]), l(r[34]), l(r[35]), l(r[36]), l(r[37]), l(r[38]),
				l(r[39]), l(r[40]), l(r[41]), s(r[42]), l(r[43]), l(r[44]), l(r[45]), l(r[46]), l(r[47]), l(r[48]),
				l(r[49]), l(r[50]), l(r[51]), l(r[52]), l(r[53]), l(r[54]), true, server);
	}

	/** rTorrent answers "" for a connection type left at its default, which is the given one. */
	private static String type(Object value, String byDefault) {
		return "".equals(value) ? byDefault : s(value);
	}

	private static Long l(Object value) {
		// Any Number is accepted, so Integer and Long answers both work; a non-number throws
		// ClassCastException and null throws NullPointerException.
		return Long.valueOf(((Number) value).longValue());
	}

	/** Arrays, such as f.path_components, are joined with "/". */
	private static String s(Object value) {
		if (value instanceof Object[]) {
			return Arrays.stream((Object[]) value).map(String::valueOf).collect(Collectors.joining("/"));
		}
		// A null value becomes the string "null".
		return String.valueOf(value);
	}
}
