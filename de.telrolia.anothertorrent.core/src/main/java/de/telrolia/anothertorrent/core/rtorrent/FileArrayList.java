/*
 * Keeps File objects in a list, collects each file that reports File.PROP_CHANGED, and
 * re-announces them as a PROP_UPDATED event whose value is the batch of changed files.
 */
package de.telrolia.anothertorrent.core.rtorrent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

public class FileArrayList extends ArrayList<File> implements PropertyChangeListener {

	private static final long serialVersionUID = 6853514126040693721L;
	public final static String PROP_UPDATED = "UpdatedFileProperty";
	private PropertyChangeSupport propertyChangeSupport = null;
	protected ArrayList<File> updatedFiles = null;
	
	public FileArrayList() {
		this.propertyChangeSupport = new PropertyChangeSupport(this);
		this.updatedFiles = new ArrayList<File>();
	}
	
	/**
	 * Fires the batch only when it is non-empty, then clears it; listeners received this same list
	 * object, so its contents vanish after the call.
	 */
	public void updateGUI() {
		try {
			if(this.updatedFiles.size()>0)
				this.propertyChangeSupport.firePropertyChange(PROP_UPDATED, null, this.updatedFiles);
			this.updatedFiles.clear();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// File properties changed
		if(evt.getPropertyName().equals(File.PROP_CHANGED) && evt.getSource() instanceof File) {
			// A File is appended on every event it sends, so the batch can hold duplicates until
			// updateGUI clears it.
			this.updatedFiles.add((File) evt.getSource());
			this.propertyChangeSupport.firePropertyChange(PROP_UPDATED, null, this.updatedFiles);
		}
		
	}

	public void addListener(PropertyChangeListener listener) {
		this.propertyChangeSupport.addPropertyChangeListener(listener);
	}
	
	public void removeListener(PropertyChangeListener listener) {
		this.propertyChangeSupport.removePropertyChangeListener(listener);
	}
	
}
