/*
 * Holds the last-known attributes of one file inside a Torrent as boxed Long and String values,
 * and tells registered listeners when they change. The values change in two ways. Each per-field
 * setter fires a PROP_CHANGED event. update() overwrites all sixteen values at once, fires
 * nothing, and reports only through its return value whether anything differed. Listeners register
 * through addPropertyChangeListener and receive only PROP_CHANGED events; FileArrayList is one
 * such listener. getDonePercent derives a whole percentage from the two chunk counters.
 */
package de.telrolia.anothertorrent.core.rtorrent;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class File {
	
	// Property events
	public final static String PROP_CHANGED = "filePropChanged";
	
	/**
	 * Every value field from here to size_chunks must be non-null before update() runs, because
	 * update() calls equals on the stored value.
	 */
	private Long completed_chunks;
	private String frozen_path;
	private Long created;
	private Long open;
	private Long last_touched;
	private Long match_depth_next;
	private Long match_depth_prev;
	private Long offset;
	private String path;
	private String path_components;
	private Long path_depth;
	private Long priority;
	private Long range_first;
	private Long range_second;
	private Long size_bytes;
	private Long size_chunks;
	/**
	 * Set by the constructor and setIndex only; update() never compares or replaces it, and
	 * setIndex fires no event.
	 */
	private Long index;
	
	/**
	 * Owning torrent, fixed at construction since there is no setter.
	 */
	private Torrent torrent = null;
	
	/**
	 * Created in the constructor with this File as the event source; every setter and listener
	 * method relies on it being non-null.
	 */
	private PropertyChangeSupport propertyChangeSupport = null;
	
	/**
	 * Stores every argument as given, without checks; a null is accepted here but makes the next
	 * update() throw NullPointerException on that field.
	 */
	public File(Long completed_chunks, String frozen_path, Long created, Long open, Long last_touched,
			Long match_depth_next, Long match_depth_prev, Long offset, String path, String path_components,
			Long path_depth, Long priority, Long range_first, Long range_second, Long size_bytes, Long size_chunks,
			Long index, Torrent torrent) {
		super();
		this.completed_chunks = completed_chunks;
		this.frozen_path = frozen_path;
		this.created = created;
		this.open = open;
		this.last_touched = last_touched;
		this.match_depth_next = match_depth_next;
		this.match_depth_prev = match_depth_prev;
		this.offset = offset;
		this.path = path;
		this.path_components = path_components;
		this.path_depth = path_depth;
		this.priority = priority;
		this.range_first = range_first;
		this.range_second = range_second;
		this.size_bytes = size_bytes;
		this.size_chunks = size_chunks;
		this.index = index;
		this.torrent = torrent;
		this.propertyChangeSupport = new PropertyChangeSupport(this);
		
	}
	
	/**
	 * Compares each stored value with the incoming one and overwrites only those that differ.
	 * Returns 1 if at least one differed and 0 otherwise. No event is fired, so listeners learn
	 * nothing from this call. A differing null argument is stored, after which the next update()
	 * throws on that field. index and torrent are not part of the comparison.
	 */
	public int update(Long completed_chunks, String frozen_path, Long created, Long open, Long last_touched,
			Long match_depth_next, Long match_depth_prev, Long offset, String path, String path_components,
			Long path_depth, Long priority, Long range_first, Long range_second, Long size_bytes, Long size_chunks) {
		boolean changed = false;
		// equals compares Long values, not object identity, so two separately boxed 3s count as
		// unchanged; an incoming 4 replaces a stored 3 and sets changed.
		if(!this.completed_chunks.equals(completed_chunks)) {
			this.completed_chunks = completed_chunks;
			changed = true;
		}
		if(!this.frozen_path.equals(frozen_path)) {
			this.frozen_path = frozen_path;
			changed = true;
		}
		if(!this.created.equals(created)) {
			this.created = created;
			changed = true;
		}
		if(!this.open.equals(open)) {
			this.open = open;
			changed = true;
		}
		if(!this.last_touched.equals(last_touched)) {
			this.last_touched = last_touched;
			changed = true;
		}
		if(!this.match_depth_next.equals(match_depth_next)) {
			this.match_depth_next = match_depth_next;
			changed = true;
		}
		if(!this.match_depth_prev.equals(match_depth_prev)) {
			this.match_depth_prev = match_depth_prev;
			changed = true;
		}
		if(!this.offset.equals(offset)) {
			this.offset = offset;
			changed = true;
		}
		if(!this.path.equals(path)) {
			this.path = path;
			changed = true;
		}
		if(!this.path_components.equals(path_components)) {
			this.path_components = path_components;
			changed = true;
		}
		if(!this.path_depth.equals(path_depth)) {
			this.path_depth = path_depth;
			changed = true;
		}
		if(!this.priority.equals(priority)) {
			this.priority = priority;
			changed = true;
		}
		if(!this.range_first.equals(range_first)) {
			this.range_first = range_first;
			changed = true;
		}
		if(!this.range_second.equals(range_second)) {
			this.range_second = range_second;
			changed = true;
		}
		if(!this.size_bytes.equals(size_bytes)) {
			this.size_bytes = size_bytes;
			changed = true;
		}
		if(!this.size_chunks.equals(size_chunks)) {
			this.size_chunks = size_chunks;
			changed = true;
		}
		// The result is 1 or 0 rather than a boolean, so results from many files can be summed to
		// count how many changed.
		if(changed)
			return 1;
		else
			return 0;
	}

	public Long getCompleted_chunks() {
		return completed_chunks;
	}

	/**
	 * Each setter passes null as the old value, so PropertyChangeSupport never suppresses the
	 * event: it fires even when the new value equals the old one.
	 */
	public void setCompleted_chunks(Long completed_chunks) {
		this.completed_chunks = completed_chunks;
		this.propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.completed_chunks);
	}

	public String getFrozen_path() {
		return frozen_path;
	}

	public void setFrozen_path(String frozen_path) {
		this.frozen_path = frozen_path;
		this.propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.frozen_path);
	}

	public Long getCreated() {
		return created;
	}

	public void setCreated(Long created) {
		this.created = created;
		this.propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.created);
	}

	public Long getOpen() {
		return open;
	}

	public void setOpen(Long open) {
		this.open = open;
		this.propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.open);
	}

	public Long getLast_touched() {
		return last_touched;
	}

	public void setLast_touched(Long last_touched) {
		this.last_touched = last_touched;
		this.propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.last_touched);
	}

	public Long getMatch_depth_next() {
		return match_depth_next;
	}

	public void setMatch_depth_next(Long match_depth_next) {
		this.match_depth_next = match_depth_next;
		this.propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.match_depth_next);
	}

	public Long getMatch_depth_prev() {
		return match_depth_prev;
	}

	public void setMatch_depth_prev(Long match_depth_prev) {
		this.match_depth_prev = match_depth_prev;
		this.propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.match_depth_prev);
	}

	public Long getOffset() {
		return offset;
	}

	public void setOffset(Long offset) {
		this.offset = offset;
		this.propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.offset);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
		this.propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.path);
	}

	public String getPath_components() {
		return path_components;
	}

	public void setPath_components(String path_components) {
		this.path_components = path_components;
		this.propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.path_components);
	}

	public Long getPath_depth() {
		return path_depth;
	}

	public void setPath_depth(Long path_depth) {
		this.path_depth = path_depth;
		this.propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.path_depth);
	}

	public Long getPriority() {
		return priority;
	}

	public void setPriority(Long priority) {
		this.priority = priority;
		this.propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.priority);
	}

	public Long getRange_first() {
		return range_first;
	}

	public void setRange_first(Long range_first) {
		this.range_first = range_first;
		this.propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.range_first);
	}

	public Long getRange_second() {
		return range_second;
	}

	public void setRange_second(Long range_second) {
		this.range_second = range_second;
		this.propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.range_second);
	}

	public Long getSize_bytes() {
		return size_bytes;
	}

	public void setSize_bytes(Long size_bytes) {
		this.size_bytes = size_bytes;
		this.propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.size_bytes);
	}

	public Long getSize_chunks() {
		return size_chunks;
	}

	public void setSize_chunks(Long size_chunks) {
		this.size_chunks = size_chunks;
		this.propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.size_chunks);
	}
	
	/**
	 * Floors rather than rounds: 7 of 8 chunks gives 87.5 and returns 87, while 8 of 8 returns
	 * 100. With size_chunks 0, a count of 0 gives NaN, which converts to 0, and any larger count
	 * gives infinity, which converts to Integer.MAX_VALUE. A null counter throws
	 * NullPointerException when unboxed.
	 */
	public Integer getDonePercent(){
		// The cast unboxes completed_chunks and widens it to double before dividing, so this is
		// not integer division (7/8 would otherwise be 0).
		Double d = (double) completed_chunks/ size_chunks * 100;
		return Double.valueOf(Math.floor(d)).intValue();
	}

	public Long getIndex() {
		return index;
	}

	public void setIndex(Long index) {
		this.index = index;
	}

	public Torrent getTorrent() {
		return torrent;
	}
	
	/**
	 * Bind this file with another PropertyChangeListener
	 * 
	 * @param listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// Registers under the PROP_CHANGED name only, so the listener hears every setter event; a
		// listener added twice is notified twice.
		this.propertyChangeSupport.addPropertyChangeListener(PROP_CHANGED, listener);
	}
	
	/**
	 * Removes a PropertyChangeListener
	 * 
	 * @param listener The delegation listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		// Matches registrations made under PROP_CHANGED by this class; each call removes one
		// registration of the listener.
		this.propertyChangeSupport.removePropertyChangeListener(PROP_CHANGED, listener);
	}


}
