package de.telrolia.anothertorrent.core.rtorrent;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The Class Tracker.
 */
public class Tracker {

	/**
	 * String used to fire an event when a tracker is updated.
	 */
	public static final String PROP_CHANGED = "trackerPropChanged";

	/**
	 * All value fields must be non-null after construction, because update() calls equals() on
	 * each current value and a null field throws a NullPointerException there.
	 */
	private String group;
	private String id;
	private Long min_interval;
	private Long normal_interval;
	private Long scrape_complete;
	private Long scrape_downloaded;
	private Long scrape_time_last;
	private Long type;
	private String url;
	private Long enabled;
	private Long open;

	/**
	 * The owning torrent and the index are set only by the constructor and are never touched by
	 * update(), so a tracker stays bound to one torrent slot.
	 */
	private Torrent torrent;
	private Long index;

	private PropertyChangeSupport propertyChangeSupport = null;

	/**
	 * Instantiates a new tracker.
	 * 
	 * @param group
	 *            the group
	 * @param id
	 *            the id
	 * @param min_interval
	 *            the min_interval
	 * @param normal_interval
	 *            the normal_interval
	 * @param scrape_complete
	 *            the scrape_complete
	 * @param scrape_downloaded
	 *            the scrape_downloaded
	 * @param scrape_time_last
	 *            the scrape_time_last
	 * @param type
	 *            the type
	 * @param url
	 *            the url
	 * @param enabled
	 *            the enabled
	 * @param open
	 *            the open
	 * @param torrent
	 *            the torrent
	 * @param index
	 *            the index
	 */
	public Tracker(String group, String id, Long min_interval, Long normal_interval, Long scrape_complete,
			Long scrape_downloaded, Long scrape_time_last, Long type, String url, Long enabled, Long open, Torrent torrent,
			Long index) {
		this.group = group;
		this.id = id;
		this.min_interval = min_interval;
		this.normal_interval = normal_interval;
		this.scrape_complete = scrape_complete;
		this.scrape_downloaded = scrape_downloaded;
		this.scrape_time_last = scrape_time_last;
		this.type = type;
		this.url = url;
		this.enabled = enabled;
		this.open = open;

		this.torrent = torrent;
		this.index = index;

		// The support is created last, so no listener can be registered or notified before every
		// field holds its first value.
		propertyChangeSupport = new PropertyChangeSupport(this);
	}

	/**
	 * Updates this tracker with new values.
	 * 
	 * @param group
	 *            the group
	 * @param id
	 *            the id
	 * @param min_interval
	 *            the min_interval
	 * @param normal_interval
	 *            the normal_interval
	 * @param scrape_complete
	 *            the scrape_complete
	 * @param scrape_downloaded
	 *            the scrape_downloaded
	 * @param scrape_time_last
	 *            the scrape_time_last
	 * @param type
	 *            the type
	 * @param url
	 *            the url
	 * @param enabled
	 *            the enabled
	 * @param open
	 *            the open
	 * @return 0 if nothing new is set, 1 if values updated.
	 */
	public int update(String group, String id, Long min_interval, Long normal_interval, Long scrape_complete,
			Long scrape_downloaded, Long scrape_time_last, Long type, String url, Long enabled, Long open) {

		// Values are compared with equals(), so a Long equal in value but held in a different
		// object does not count as a change.
		boolean updated = false;

		// update() assigns the fields directly and never calls the setters, so it fires no
		// property change event; callers must use the return value to learn of a change.
		if (!this.group.equals(group)) {
			this.group = group;
			updated = true;
		}
		if (!this.id.equals(id)) {
			this.id = id;
			updated = true;
		}
		if (!this.min_interval.equals(min_interval)) {
			this.min_interval = min_interval;
			updated = true;
		}
		if (!this.normal_interval.equals(normal_interval)) {
			this.normal_interval = normal_interval;
			updated = true;
		}
		if (!this.scrape_complete.equals(scrape_complete)) {
			this.scrape_complete = scrape_complete;
			updated = true;
		}
		if (!this.scrape_downloaded.equals(scrape_downloaded)) {
			this.scrape_downloaded = scrape_downloaded;
			updated = true;
		}
		if (!this.scrape_time_last.equals(scrape_time_last)) {
			this.scrape_time_last = scrape_time_last;
			updated = true;
		}
		if (!this.type.equals(type)) {
			this.type = type;
			updated = true;
		}
		if (!this.url.equals(url)) {
			this.url = url;
			updated = true;
		}
		if (!this.enabled.equals(enabled)) {
			this.enabled = enabled;
			updated = true;
		}
		if (!this.open.equals(open)) {
			this.open = open;
			updated = true;
		}

		// Returns 1 when one or more fields changed, no matter how many; for example, new url and
		// enabled values still give 1.
		if (updated) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Gets the group.
	 * 
	 * @return the group
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * Sets the group.
	 * 
	 * @param group
	 *            the new group
	 */
	public void setGroup(String group) {
		this.group = group;
		// The old value is always passed as null, so PropertyChangeSupport cannot suppress the
		// event as an equal value and fires on every set call, even when the value did not change.
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.group);
	}

	/**
	 * Gets the id.
	 * 
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the id.
	 * 
	 * @param id
	 *            the new id
	 */
	public void setId(String id) {
		this.id = id;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.id);
	}

	/**
	 * Gets the min interval.
	 * 
	 * @return the min interval
	 */
	public Long getMin_interval() {
		return min_interval;
	}

	/**
	 * Sets the min interval.
	 * 
	 * @param min_interval
	 *            the new min interval
	 */
	public void setMin_interval(Long min_interval) {
		this.min_interval = min_interval;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.min_interval);
	}

	/**
	 * Gets the normal interval.
	 * 
	 * @return the normal interval
	 */
	public Long getNormal_interval() {
		return normal_interval;
	}

	/**
	 * Sets the normal interval.
	 * 
	 * @param normal_interval
	 *            the new normal interval
	 */
	public void setNormal_interval(Long normal_interval) {
		this.normal_interval = normal_interval;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.normal_interval);
	}

	/**
	 * Gets the scrape complete.
	 * 
	 * @return the scrape complete
	 */
	public Long getScrape_complete() {
		return scrape_complete;
	}

	/**
	 * Sets the scrape complete.
	 * 
	 * @param scrape_complete
	 *            the new scrape complete
	 */
	public void setScrape_complete(Long scrape_complete) {
		this.scrape_complete = scrape_complete;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.scrape_complete);
	}

	/**
	 * Gets the scrape downloaded.
	 * 
	 * @return the scrape downloaded
	 */
	public Long getScrape_downloaded() {
		return scrape_downloaded;
	}

	/**
	 * Sets the scrape downloaded.
	 * 
	 * @param scrape_downloaded
	 *            the new scrape downloaded
	 */
	public void setScrape_downloaded(Long scrape_downloaded) {
		this.scrape_downloaded = scrape_downloaded;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.scrape_downloaded);
	}

	/**
	 * Gets the scrape time last.
	 * 
	 * @return the scrape time last
	 */
	public Long getScrape_time_last() {
		return scrape_time_last;
	}

	/**
	 * Sets the scrape time last.
	 * 
	 * @param scrape_time_last
	 *            the new scrape time last
	 */
	public void setScrape_time_last(Long scrape_time_last) {
		this.scrape_time_last = scrape_time_last;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.scrape_time_last);
	}

	/**
	 * Gets the type.
	 * 
	 * @return the type
	 */
	public Long getType() {
		return type;
	}

	/**
	 * Sets the type.
	 * 
	 * @param type
	 *            the new type
	 */
	public void setType(Long type) {
		this.type = type;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.type);
	}

	/**
	 * Gets the url.
	 * 
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Sets the url.
	 * 
	 * @param url
	 *            the new url
	 */
	public void setUrl(String url) {
		this.url = url;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.url);
	}

	/**
	 * Gets the enabled value.
	 * 
	 * @return the enabled value
	 */
	public Long getEnabled() {
		return enabled;
	}

	/**
	 * Sets the enabled value.
	 * 
	 * @param enabled
	 *            the new enabled value
	 */
	public void setEnabled(Long enabled) {
		this.enabled = enabled;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.enabled);
	}

	/**
	 * Gets the open value.
	 * 
	 * @return the open value
	 */
	public Long getOpen() {
		return open;
	}

	/**
	 * Sets the open value.
	 * 
	 * @param open
	 *            the new open value
	 */
	public void setOpen(Long open) {
		this.open = open;
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, null, this.open);
	}

	/**
	 * Gets the linked torrent.
	 * 
	 * @return the linked torrent
	 */
	public Torrent getTorrent() {
		return torrent;
	}

	/**
	 * Gets the index.
	 * 
	 * @return the index
	 */
	public Long getIndex() {
		return index;
	}

	/**
	 * Adds the property change listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// Listeners are bound to PROP_CHANGED only, which is the single name the setters fire.
		propertyChangeSupport.addPropertyChangeListener(PROP_CHANGED, listener);
	}

	/**
	 * Removes the property change listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(PROP_CHANGED, listener);
	}
}
