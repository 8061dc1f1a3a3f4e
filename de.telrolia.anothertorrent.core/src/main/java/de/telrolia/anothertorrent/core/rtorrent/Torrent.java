/*
 * Holds the reported state of one torrent as Long and String fields, one per attribute, and tracks
 * changes to them. Callers build it once through the full constructor, then pass fresh values to
 * update. Update returns 1 or 0 to say whether anything other than free disk space differed, and
 * fires no events itself. Individual setters instead notify listeners registered through
 * addPropertyChangeListener under the single PROP_CHANGED name. Files, peers and trackers live in
 * transient lists that are created on demand, and each list is registered as listener of its
 * members. A few helpers derive percentages, remaining bytes, a formatted ratio and an ETA from
 * the stored numbers.
 */
package de.telrolia.anothertorrent.core.rtorrent;

import de.telrolia.anothertorrent.core.servers.Server;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * Serializable, but the file, peer and tracker lists are transient, so a deserialized instance has
 * them null until a getter or add method rebuilds them empty.
 */
public class Torrent implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
	 * the fields stay compatible, instead of depending on a computed value.
	 */
	private static final long serialVersionUID = -5887046257815822566L;
	
	/**
	 * String fields such as this one start empty rather than null when declared, while several
	 * Long fields start null.
	 */
	private String base_filename = "";

	private String base_path = "";

	private Long bytes_done;

	private Long chunk_size;

	/**
	 * Numerator of getDoneHashedPercent, measured against size_chunks.
	 */
	private Long chunks_hashed;

	/**
	 * Held as a Long flag and read through isComplete, not as a boolean.
	 */
	private Long complete;

	/**
	 * Numerator of getDonePercent and subtracted from size_bytes in getRemainingBytes.
	 */
	private Long completed_bytes;

	private Long completed_chunks;

	private String connection_current;

	private String connection_leech;

	private String connection_seed;

	private Long creation_date = null;

	private String directory = "";

	/**
	 * Divisor in getETA; a value of 0 there yields Long.MAX_VALUE instead of a division.
	 */
	private Long down_rate;

	private Long down_total;

	/**
	 * The only field that update stores without counting the difference as a change.
	 */
	private Long free_diskspace;

	private String hash = "";

	private Long hashing = null;

	private Long ignore_commands = null;

	private Long left_bytes;

	private String local_id = null;

	private String local_id_html = null;

	private Long max_file_size;

	private String message = null;

	private Long peers_min;

	private String name = "";

	private Long peer_exchange = null;

	private Long peers_accounted = null;

	private Long peers_complete = null;

	private Long peers_connected = null;

	private Long peers_max;

	private Long peers_not_connected;

	private Long priority;

	private String priority_str = "";

	/**
	 * Stored scaled by 1000: getRatioFormated divides it by 1000 before formatting, so 1500 is
	 * shown as 1.5.
	 */
	private Long ratio = null;

	/**
	 * Denominator of getDonePercent and the total from which getRemainingBytes subtracts completed
	 * bytes.
	 */
	private Long size_bytes;

	/**
	 * Denominator of getDoneHashedPercent.
	 */
	private Long size_chunks;

	private Long size_files;

	private Long skip_rate = null;

	private Long skip_total = null;

	private Long state = null;

	private Long state_changed = null;

	private String tied_to_file = null;

	private Long tracker_focus = null;

	private Long tracker_numwant = null;

	private Long tracker_size = null;

	private Long up_rate;

	private Long up_total;

	private Long uploads_max;

	/**
	 * This and the next five flags are Longs read through is-prefixed getters that return the
	 * boxed value unchanged.
	 */
	private Long active;

	private Long hash_checked;

	private Long hash_checking;

	private Long multi_file;

	private Long open;
	
	private Long privat;

	/**
	 * Transient, so it is not written when the torrent is serialized; getFiles and addFile
	 * recreate it when null.
	 */
	private transient FileArrayList files = null;

	/**
	 * Created only on first use by getPeers or addPeer; the full constructor does not build it.
	 */
	private transient PeerArrayList peers = null;
	
	/**
	 * Created only on first use by getTrackers or addTracker, like the peer list.
	 */
	private transient TrackerArrayList trackers = null;

	/**
	 * Overwritten on every update without being compared, and setExisting changes it without
	 * firing an event.
	 */
	private boolean existing = false;

	/**
	 * Server this torrent was reported for; update replaces it unconditionally and only the
	 * constructor or update sets it.
	 */
	private Server server = null;

	/**
	 * Created by the full constructor with this torrent as event source; every field setter fires
	 * through it.
	 */
	private PropertyChangeSupport propertyChangeSupport = null;

	/**
	 * One property name shared by all field setters, so a listener gets the same event name
	 * whatever field changed and must read the new value or query the torrent.
	 */
	public final static String PROP_CHANGED = "torrentPropChanged";

	public final static String PROP_FILES_CHANGED = "PROP_FILES_CHANGED";
	
	public final static String PROP_PEERS_CHANGED = "PROP_PEERS_CHANGED";
	
	public final static String PROP_TRACKERS_CHANGED = "PROP_TRACKERS_CHANGED";

	/**
	 * Stores each argument as given, without copying or checking it. The stored values become the
	 * baseline that later update calls compare against with equals, so fields that update compares
	 * need non-null values here.
	 */
	public Torrent(String base_filename, String base_path,
			Long bytes_done, Long chunk_size, Long chunks_hashed,
			Long complete, Long completed_bytes, Long completed_chunks,
			String connection_current, String connection_leech,	String connection_seed, Long creation_date,
			String directory, Long down_rate, Long down_total,
			Long free_diskspace, String hash, Long hashing,
			Long ignore_commands, Long left_bytes, String local_id,
			String local_id_html, Long max_file_size, String message,
			Long peers_min, String name, Long peer_exchange,
			Long peers_accounted, Long peers_complete,
			Long peers_connected, Long peers_max,
			Long peers_not_connected, Long priority, String priority_str,
			Long ratio, Long size_bytes, Long size_chunks,
			Long size_files, Long skip_rate, Long skip_total,
			Long state, Long state_changed, String tied_to_file,
			Long tracker_focus, Long tracker_numwant,
			Long tracker_size, Long up_rate, Long up_total,
			Long uploads_max, Long active, Long hash_checked,
			Long hash_checking, Long multi_file, Long open, Long privat, boolean existing, Server server) {
		this.base_filename = base_filename;
		this.base_path = base_path;
		this.bytes_done = bytes_done;
		this.chunk_size = chunk_size;
		this.chunks_hashed = chunks_hashed;
		this.complete = complete;
		this.completed_bytes = completed_bytes;
		this.completed_chunks = completed_chunks;
		this.connection_current = connection_current;
		this.connection_leech = connection_leech;
		this.connection_seed = connection_seed;
		this.creation_date = creation_date;
		this.directory = directory;
		this.down_rate = down_rate;
		this.down_total = down_total;
		this.free_diskspace = free_diskspace;
		this.hash = hash;
		this.hashing = hashing;
		this.ignore_commands = ignore_commands;
		this.left_bytes = left_bytes;
		this.local_id = local_id;
		this.local_id_html = local_id_html;
		this.max_file_size = max_file_size;
		this.message = message;
		this.peers_min = peers_min;
		this.name = name;
		this.peer_exchange = peer_exchange;
		this.peers_accounted = peers_accounted;
		this.peers_complete = peers_complete;
		this.peers_connected = peers_connected;
		this.peers_max = peers_max;
		this.peers_not_connected = peers_not_connected;
		this.priority = priority;
		this.priority_str = priority_str;
		this.ratio = ratio;
		this.size_bytes = size_bytes;
		this.size_chunks = size_chunks;
		this.size_files = size_files;
		this.skip_rate = skip_rate;
		this.skip_total = skip_total;
		this.state = state;
		this.state_changed = state_changed;
		this.tied_to_file = tied_to_file;
		this.tracker_focus = tracker_focus;
		this.tracker_numwant = tracker_numwant;
		this.tracker_size = tracker_size;
		this.up_rate = up_rate;
		this.up_total = up_total;
		this.uploads_max = uploads_max;
		this.active = active;
		this.hash_checked = hash_checked;
		this.hash_checking = hash_checking;
		this.multi_file = multi_file;
		this.open = open;
		this.privat = privat;
		this.existing = existing;
		this.server = server;
		// Only the file list is built eagerly; peers and trackers wait for their getters or add
		// methods.
		files = new FileArrayList();
		// Needed before any setter is called, since every field setter fires its event through
		// this object.
		propertyChangeSupport = new PropertyChangeSupport(this);
	}

	/**
	 * Compares each new value with the stored one by calling equals on the stored value, stores
	 * every value that differs and notes whether any did. Returns 1 when at least one field other
	 * than free_diskspace changed, otherwise 0, so two calls with identical arguments return 1
	 * then 0 if the first brought news. No listener is notified here; callers react to the return
	 * value instead.
	 */
	public int update(String base_filename, String base_path,
			Long bytes_done, Long chunk_size, Long chunks_hashed,
			Long complete, Long completed_bytes, Long completed_chunks,
			String connection_current, String connection_leech,	String connection_seed, Long creation_date,
			String directory, Long down_rate, Long down_total,
			Long free_diskspace, String hash, Long hashing,
			Long ignore_commands, Long left_bytes, String local_id,
			String local_id_html, Long max_file_size, String message,
			Long peers_min, String name, Long peer_exchange,
			Long peers_accounted, Long peers_complete,
			Long peers_connected, Long peers_max,
			Long peers_not_connected, Long priority, String priority_str,
			Long ratio, Long size_bytes, Long size_chunks,
			Long size_files, Long skip_rate, Long skip_total,
			Long state, Long state_changed, String tied_to_file,
			Long tracker_focus, Long tracker_numwant,
			Long tracker_size, Long up_rate, Long up_total,
			Long uploads_max, Long active, Long hash_checked,
			Long hash_checking, Long multi_file, Long open, Long privat, boolean existing, Server server) {
		// Set by any differing compared field and never cleared, so a single change anywhere is
		// enough for a result of 1.
		boolean propertyChanged = false;
		if (!this.base_filename.equals(base_filename)) {
			this.base_filename = base_filename;
			propertyChanged = true;
		}
		if (!this.base_path.equals(base_path)) {
			this.base_path = base_path;
			propertyChanged = true;
		}
		// Long.equals compares numeric values, so two distinct boxed objects holding the same
		// number count as unchanged, which a reference comparison with == would not guarantee.
		if (!this.bytes_done.equals(bytes_done)) {
			this.bytes_done = bytes_done;
			propertyChanged = true;
		}
		if (!this.chunk_size.equals(chunk_size)) {
			this.chunk_size = chunk_size;
			propertyChanged = true;
		}
		if (!this.chunks_hashed.equals(chunks_hashed)) {
			this.chunks_hashed = chunks_hashed;
			propertyChanged = true;
		}
		if (!this.complete.equals(complete)) {
			this.complete = complete;
			propertyChanged = true;
		}
		if (!this.completed_bytes.equals(completed_bytes)) {
			this.completed_bytes = completed_bytes;
			propertyChanged = true;
		}
		if (!this.completed_chunks.equals(completed_chunks)) {
			this.completed_chunks = completed_chunks;
			propertyChanged = true;
		}
		if (!this.connection_current.equals(connection_current)) {
			this.connection_current = connection_current;
			propertyChanged = true;
		}
		if (!this.connection_leech.equals(connection_leech)) {
			this.connection_leech = connection_leech;
			propertyChanged = true;
		}
		if (!this.connection_seed.equals(connection_seed)) {
			this.connection_seed = connection_seed;
			propertyChanged = true;
		}
		if (!this.creation_date.equals(creation_date)) {
			this.creation_date = creation_date;
			propertyChanged = true;
		}
		if (!this.directory.equals(directory)) {
			this.directory = directory;
			propertyChanged = true;
		}
		if (!this.down_rate.equals(down_rate)) {
			this.down_rate = down_rate;
			propertyChanged = true;
		}
		if (!this.down_total.equals(down_total)) {
			this.down_total = down_total;
			propertyChanged = true;
		}
		if (!this.free_diskspace.equals(free_diskspace)) {
			// a change of free disk space alone does not mark the torrent as changed
			this.free_diskspace = free_diskspace;
		}
		if (!this.hash.equals(hash)) {
			this.hash = hash;
			propertyChanged = true;
		}
		if (!this.hashing.equals(hashing)) {
			this.hashing = hashing;
			propertyChanged = true;
		}
		if (!this.ignore_commands.equals(ignore_commands)) {
			this.ignore_commands = ignore_commands;
			propertyChanged = true;
		}
		if (!this.left_bytes.equals(left_bytes)) {
			this.left_bytes = left_bytes;
			propertyChanged = true;
		}
		if (!this.local_id.equals(local_id)) {
			this.local_id = local_id;
			propertyChanged = true;
		}
		if (!this.local_id_html.equals(local_id_html)) {
			this.local_id_html = local_id_html;
			propertyChanged = true;
		}
		if (!this.max_file_size.equals(max_file_size)) {
			this.max_file_size = max_file_size;
			propertyChanged = true;
		}
		if (!this.message.equals(message)) {
			this.message = message;
			propertyChanged = true;
		}
		if (!this.peers_min.equals(peers_min)) {
			this.peers_min = peers_min;
			propertyChanged = true;
		}
		if (!this.name.equals(name)) {
			this.name = name;
			propertyChanged = true;
		}
		if (!this.peer_exchange.equals(peer_exchange)) {
			this.peer_exchange = peer_exchange;
			propertyChanged = true;
		}
		if (!this.peers_accounted.equals(peers_accounted)) {
			this.peers_accounted = peers_accounted;
			propertyChanged = true;
		}
		if (!this.peers_complete.equals(peers_complete)) {
			this.peers_complete = peers_complete;
			propertyChanged = true;
		}
		if (!this.peers_connected.equals(peers_connected)) {
			this.peers_connected = peers_connected;
			propertyChanged = true;
		}
		if (!this.peers_max.equals(peers_max)) {
			this.peers_max = peers_max;
			propertyChanged = true;
		}
		if (!this.peers_not_connected.equals(peers_not_connected)) {
			this.peers_not_connected = peers_not_connected;
			propertyChanged = true;
		}
		if (!this.priority.equals(priority)) {
			this.priority = priority;
			propertyChanged = true;
		}
		if (!this.priority_str.equals(priority_str)) {
			this.priority_str = priority_str;
			propertyChanged = true;
		}
		if (!this.ratio.equals(ratio)) {
			this.ratio = ratio;
			propertyChanged = true;
		}
		if (!this.size_bytes.equals(size_bytes)) {
			this.size_bytes = size_bytes;
			propertyChanged = true;
		}
		if (!this.size_chunks.equals(size_chunks)) {
			this.size_chunks = size_chunks;
			propertyChanged = true;
		}
		if (!this.size_files.equals(size_files)) {
			this.size_files = size_files;
			propertyChanged = true;
		}
		if (!this.skip_rate.equals(skip_rate)) {
			this.skip_rate = skip_rate;
			propertyChanged = true;
		}
		if (!this.skip_total.equals(skip_total)) {
			this.skip_total = skip_total;
			propertyChanged = true;
		}
		if (!this.state.equals(state)) {
			this.state = state;
			propertyChanged = true;
		}
		if (!this.state_changed.equals(state_changed)) {
			this.state_changed = state_changed;
			propertyChanged = true;
		}
		if (!this.tied_to_file.equals(tied_to_file)) {
			this.tied_to_file = tied_to_file;
			propertyChanged = true;
		}
		if (!this.tracker_focus.equals(tracker_focus)) {
			this.tracker_focus = tracker_focus;
			propertyChanged = true;
		}
		if (!this.tracker_numwant.equals(tracker_numwant)) {
			this.tracker_numwant = tracker_numwant;
			propertyChanged = true;
		}
		if (!this.tracker_size.equals(tracker_size)) {
			this.tracker_size = tracker_size;
			propertyChanged = true;
		}
		if (!this.up_rate.equals(up_rate)) {
			this.up_rate = up_rate;
			propertyChanged = true;
		}
		if (!this.up_total.equals(up_total)) {
			this.up_total = up_total;
			propertyChanged = true;
		}
		if (!this.uploads_max.equals(uploads_max)) {
			this.uploads_max = uploads_max;
			propertyChanged = true;
		}
		if (!this.active.equals(active)) {
			this.active = active;
			propertyChanged = true;
		}
		if (!this.hash_checked.equals(hash_checked)) {
			this.hash_checked = hash_checked;
			propertyChanged = true;
		}
		if (!this.hash_checking.equals(hash_checking)) {
			this.hash_checking = hash_checking;
			propertyChanged = true;
		}
		if (!this.multi_file.equals(multi_file)) {
			this.multi_file = multi_file;
			propertyChanged = true;
		}
		if (!this.open.equals(open)) {
			this.open = open;
			propertyChanged = true;
		}
		if (!this.privat.equals(privat)) {
			this.privat = privat;
			propertyChanged = true;
		}
		
		// Assigned without comparison, so a different server or existing flag alone still leaves
		// the result at 0.
		this.existing = existing;
		this.server = server;
		
		// Example: if only down_rate goes from 100 to 200, propertyChanged becomes true and 1 is
		// returned; if only free_diskspace changes, the new value is stored and 0 is returned.
		if (propertyChanged) {
			return 1;
		} else {
			return 0;
		}
	}

	public Long getDown_rate() {
		return down_rate;
	}

	/**
	 * Passing null as the old value makes PropertyChangeSupport fire even when the new value
	 * equals the current one, so every call notifies PROP_CHANGED listeners; all field setters
	 * below follow the same pattern.
	 */
	public void setDown_rate(Long down_rate) {
		this.down_rate = down_rate;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.down_rate);
	}

	/**
	 * Fields keep their declared initial values; the three lists are then built by their getters
	 * or add methods on first use.
	 */
	public Torrent() {

	}

	public String getBase_filename() {
		return base_filename;
	}

	public void setBase_filename(String base_filename) {
		this.base_filename = base_filename;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.base_filename);
	}

	public String getBase_path() {
		return base_path;
	}

	public void setBase_path(String base_path) {
		this.base_path = base_path;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.base_path);
	}

	public Long getBytes_done() {
		return bytes_done;
	}

	public void setBytes_done(Long bytes_done) {
		this.bytes_done = bytes_done;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.bytes_done);
	}

	public Long getChunk_size() {
		return chunk_size;
	}

	public void setChunk_size(Long chunk_size) {
		this.chunk_size = chunk_size;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.chunk_size);
	}

	public Long getChunks_hashed() {
		return chunks_hashed;
	}

	public void setChunks_hashed(Long chunks_hashed) {
		this.chunks_hashed = chunks_hashed;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.chunks_hashed);
	}

	/**
	 * Despite the is prefix this returns the stored Long as is, possibly null, rather than a
	 * boolean.
	 */
	public Long isComplete() {
		return complete;
	}

	public void setComplete(Long complete) {
		this.complete = complete;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.complete);
	}

	public Long getCompleted_bytes() {
		return completed_bytes;
	}

	public void setCompleted_bytes(Long completed_bytes) {
		this.completed_bytes = completed_bytes;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.completed_bytes);
	}

	public Long getCompleted_chunks() {
		return completed_chunks;
	}

	public void setCompleted_chunks(Long completed_chunks) {
		this.completed_chunks = completed_chunks;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.completed_chunks);
	}

	public String getConnection_current() {
		return connection_current;
	}

	public void setConnection_current(String connection_current) {
		this.connection_current = connection_current;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.connection_current);
	}

	public String getConnection_leech() {
		return connection_leech;
	}

	public void setConnection_leech(String connection_leech) {
		this.connection_leech = connection_leech;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.connection_leech);
	}

	public String getConnection_seed() {
		return connection_seed;
	}

	public void setConnection_seed(String connection_seed) {
		this.connection_seed = connection_seed;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.connection_seed);
	}

	public Long getCreation_date() {
		return creation_date;
	}

	public void setCreation_date(Long creation_date) {
		this.creation_date = creation_date;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.creation_date);
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.directory);
	}

	public Long getDown_total() {
		return down_total;
	}

	public void setDown_total(Long down_total) {
		this.down_total = down_total;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.down_total);
	}

	public Long getFree_diskspace() {
		return free_diskspace;
	}

	/**
	 * Unlike update, which ignores free disk space for change detection, this setter notifies
	 * listeners like any other.
	 */
	public void setFree_diskspace(Long free_diskspace) {
		this.free_diskspace = free_diskspace;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.free_diskspace);
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.hash);
	}

	public Long getHashing() {
		return hashing;
	}

	public void setHashing(Long hashing) {
		this.hashing = hashing;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.hashing);
	}

	public Long getIgnore_commands() {
		return ignore_commands;
	}

	public void setIgnore_commands(Long ignore_commands) {
		this.ignore_commands = ignore_commands;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.ignore_commands);
	}

	public Long getLeft_bytes() {
		return left_bytes;
	}

	public void setLeft_bytes(Long left_bytes) {
		this.left_bytes = left_bytes;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.left_bytes);
	}

	public String getLocal_id() {
		return local_id;
	}

	public void setLocal_id(String local_id) {
		this.local_id = local_id;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.local_id);
	}

	public String getLocal_id_html() {
		return local_id_html;
	}

	public void setLocal_id_html(String local_id_html) {
		this.local_id_html = local_id_html;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.local_id_html);
	}

	public Long getMax_file_size() {
		return max_file_size;
	}

	public void setMax_file_size(Long max_file_size) {
		this.max_file_size = max_file_size;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.max_file_size);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.message);
	}

	public Long getPeers_min() {
		return peers_min;
	}

	public void setPeers_min(Long peers_min) {
		this.peers_min = peers_min;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.peers_min);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.name);
	}

	public Long getPeer_exchange() {
		return peer_exchange;
	}

	public void setPeer_exchange(Long peer_exchange) {
		this.peer_exchange = peer_exchange;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.peer_exchange);
	}

	public Long getPeers_accounted() {
		return peers_accounted;
	}

	public void setPeers_accounted(Long peers_accounted) {
		this.peers_accounted = peers_accounted;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.peers_accounted);
	}

	public Long getPeers_complete() {
		return peers_complete;
	}

	public void setPeers_complete(Long peers_complete) {
		this.peers_complete = peers_complete;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.peers_complete);
	}

	public Long getPeers_connected() {
		return peers_connected;
	}

	public void setPeers_connected(Long peers_connected) {
		this.peers_connected = peers_connected;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.peers_connected);
	}

	public Long getPeers_max() {
		return peers_max;
	}

	public void setPeers_max(Long peers_max) {
		this.peers_max = peers_max;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.peers_max);
	}

	public Long getPeers_not_connected() {
		return peers_not_connected;
	}

	public void setPeers_not_connected(Long peers_not_connected) {
		this.peers_not_connected = peers_not_connected;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.peers_not_connected);
	}

	public Long getPriority() {
		return priority;
	}

	public void setPriority(Long priority) {
		this.priority = priority;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.priority);
	}

	public String getPriority_str() {
		return priority_str;
	}

	public void setPriority_str(String priority_str) {
		this.priority_str = priority_str;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.priority_str);
	}

	public Long getRatio() {
		return ratio;
	}

	public void setRatio(Long ratio) {
		this.ratio = ratio;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.ratio);
	}

	public Long getSize_bytes() {
		return size_bytes;
	}

	public void setSize_bytes(Long size_bytes) {
		this.size_bytes = size_bytes;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.size_bytes);
	}

	public Long getSize_chunks() {
		return size_chunks;
	}

	public void setSize_chunks(Long size_chunks) {
		this.size_chunks = size_chunks;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.size_chunks);
	}

	public Long getSkip_rate() {
		return skip_rate;
	}

	public void setSkip_rate(Long skip_rate) {
		this.skip_rate = skip_rate;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.skip_rate);
	}

	public Long getSkip_total() {
		return skip_total;
	}

	public void setSkip_total(Long skip_total) {
		this.skip_total = skip_total;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.skip_total);
	}

	/**
	 * Returns the raw stored Long; this class gives no meaning to its values.
	 */
	public Long getState() {
		return state;
	}

	public void setState(Long state) {
		this.state = state;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.state);
	}

	public Long getState_changed() {
		return state_changed;
	}

	public void setState_changed(Long state_changed) {
		this.state_changed = state_changed;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.state_changed);
	}

	public String getTied_to_file() {
		return tied_to_file;
	}

	public void setTied_to_file(String tied_to_file) {
		this.tied_to_file = tied_to_file;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.tied_to_file);
	}

	public Long getTracker_focus() {
		return tracker_focus;
	}

	public void setTracker_focus(Long tracker_focus) {
		this.tracker_focus = tracker_focus;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.tracker_focus);
	}

	public Long getTracker_numwant() {
		return tracker_numwant;
	}

	public void setTracker_numwant(Long tracker_numwant) {
		this.tracker_numwant = tracker_numwant;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.tracker_numwant);
	}

	public Long getTracker_size() {
		return tracker_size;
	}

	public void setTracker_size(Long tracker_size) {
		this.tracker_size = tracker_size;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.tracker_size);
	}

	public Long getUp_rate() {
		return up_rate;
	}

	public void setUp_rate(Long up_rate) {
		this.up_rate = up_rate;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.up_rate);
	}

	public Long getUp_total() {
		return up_total;
	}

	public void setUp_total(Long up_total) {
		this.up_total = up_total;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.up_total);
	}

	public Long getUploads_max() {
		return uploads_max;
	}

	public void setUploads_max(Long uploads_max) {
		this.uploads_max = uploads_max;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.uploads_max);
	}

	/**
	 * Returns the stored Long flag unchanged, as the other is-prefixed getters below do.
	 */
	public Long isActive() {
		return active;
	}

	public void setActive(Long active) {
		this.active = active;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.active);
	}

	public Long isHash_checked() {
		return hash_checked;
	}

	public void setHash_checked(Long hash_checked) {
		this.hash_checked = hash_checked;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.hash_checked);
	}

	public Long isHash_checking() {
		return hash_checking;
	}

	public void setHash_checking(Long hash_checking) {
		this.hash_checking = hash_checking;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.hash_checking);
	}

	public Long isMulti_file() {
		return multi_file;
	}

	public void setMulti_file(Long multi_file) {
		this.multi_file = multi_file;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.multi_file);
	}

	public Long isOpen() {
		return open;
	}

	public void setOpen(Long open) {
		this.open = open;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.open);
	}

	public Long isPrivat() {
		return privat;
	}

	public void setPrivat(Long privat) {
		this.privat = privat;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.privat);
	}

	public Long getSize_files() {
		return size_files;
	}

	public void setSize_files(Long size_files) {
		this.size_files = size_files;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.size_files);
	}

	/**
	 * Builds an empty list when the field is null, which is the case after deserialization or
	 * before any file was added, and returns the list itself rather than a copy.
	 */
	public FileArrayList getFiles() {
		if(files == null) {
			files = new FileArrayList();
		}
		return files;
	}

	/**
	 * Registers the list as listener of the file before adding it, so the list hears the file's
	 * later property changes; nothing checks whether the file is already present.
	 */
	public void addFile(File file) {
		if(files == null) {
			files = new FileArrayList();
		}
		file.addPropertyChangeListener(files);
		this.files.add(file);
	}

	/**
	 * Lazily creates the peer list like getFiles and returns the list itself.
	 */
	public PeerArrayList getPeers() {
		if(peers == null) {
			peers = new PeerArrayList();
		}
		return peers;
	}

	/**
	 * Same order as addFile: the peer list becomes the peer's listener, then the peer is appended.
	 */
	public void addPeer(Peer peer) {
		if(peers == null) {
			peers = new PeerArrayList();
		}
		peer.addPropertyChangeListener(peers);
		this.peers.add(peer);
	}
	
	/**
	 * Lazily creates the tracker list like getFiles and returns the list itself.
	 */
	public TrackerArrayList getTrackers() {
		if(trackers == null) {
			trackers = new TrackerArrayList();
		}
		return trackers;
	}

	/**
	 * Same order as addFile: the tracker list becomes the tracker's listener, then the tracker is
	 * appended.
	 */
	public void addTracker(Tracker tracker) {
		if(trackers == null) {
			trackers = new TrackerArrayList();
		}
		tracker.addPropertyChangeListener(trackers);
		this.trackers.add(tracker);
	}

	/**
	 * Casting to double before dividing avoids integer division, which would give 0 for every
	 * partial download. The result is floored, so 750 of 1000 bytes gives 75 and 999 of 1000 gives
	 * 99. 100 appears only when completed_bytes reaches size_bytes. A zero size gives a NaN or
	 * infinite quotient, which intValue turns into 0 or Integer.MAX_VALUE.
	 */
	public Integer getDonePercent() {
		Double d = (double)completed_bytes/size_bytes * 100;
		return Double.valueOf(Math.floor(d)).intValue();
	}
	
	/**
	 * Same floored percentage over chunks: 37 of 40 hashed chunks gives 92.5, floored to 92.
	 */
	public Integer getDoneHashedPercent() {
		Double d = (double)chunks_hashed/size_chunks * 100;
		return Double.valueOf(Math.floor(d)).intValue();
	}
	
	/**
	 * Unboxes both fields and subtracts, for example 1000 total minus 400 completed gives 600.
	 */
	public Long getRemainingBytes() {
		return (size_bytes - completed_bytes);
	}
	
	/**
	 * The pattern #.## prints at most two decimals and drops trailing zeros, so a stored 1500
	 * becomes 1.5, 1234 becomes 1.23, 1000 becomes 1 and 0 becomes 0. The decimal separator
	 * follows the default locale.
	 */
	public String getRatioFormated() {
		DecimalFormat df = new DecimalFormat("#.##");
		return df.format((double)getRatio() / 1000);
	}
	
	/**
	 * Divides remaining bytes by down_rate with integer division, truncating: 600 remaining at a
	 * rate of 100 gives 6, and 650 at 100 also gives 6. Long.MAX_VALUE marks bytes remaining with
	 * no download rate. Zero or negative remaining bytes give 0.
	 */
	public Long getETA() {
		if(getRemainingBytes() > 0) {

			if(getDown_rate() > 0) {
				return getRemainingBytes() / getDown_rate();
			} else {
				return Long.MAX_VALUE;
			}
		} else {
			return 0L;
		}
	}

	public boolean isExisting() {
		return existing;
	}

	/**
	 * Changes the flag without firing any event, unlike the field setters.
	 */
	public void setExisting(boolean existing) {
		this.existing = existing;
	}

	public Server getServer() {
		return server;
	}
	
	/**
	 * Registers the listener for the PROP_CHANGED name only, which every field setter fires, so it
	 * receives all setter events and none from update.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(PROP_CHANGED, listener);
	}
	
	/**
	 * Removes a registration made for the PROP_CHANGED name, which is the only name
	 * addPropertyChangeListener uses.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(PROP_CHANGED, listener);
	}
}
