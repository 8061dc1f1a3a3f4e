/*
 * Feeds a JFace table with the files of a FileArrayList and keeps the rows current by listening to
 * that list. inputChanged stores the viewer and moves this listener from the old list to the new
 * one. getElements turns the list into row objects, and propertyChange refreshes the labels of the
 * files an update event names. dispose unhooks the listener from whatever input the viewer holds
 * last.
 */
package de.telrolia.anothertorrent.gui.views.Providers;

import de.telrolia.anothertorrent.core.rtorrent.File;
import de.telrolia.anothertorrent.core.rtorrent.FileArrayList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

public class FilesTableContentProvider implements PropertyChangeListener,
		IStructuredContentProvider {

	/**
	 * Set in inputChanged; propertyChange and dispose both use it, so they rely on inputChanged
	 * having run first.
	 */
	private TableViewer viewer;

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The cast happens before the property name is checked, so every event this listener
		// receives must carry an ArrayList of files as its new value.
		ArrayList<File> changedFiles = (ArrayList<File>) evt.getNewValue();
		if (evt.getPropertyName().equals(FileArrayList.PROP_UPDATED)) {
			// A null property list makes the viewer re-query every column label of the listed
			// files.
			viewer.update(changedFiles.toArray(), null);
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof FileArrayList) {
			return ((FileArrayList) inputElement).toArray();
		} else {
			return null;
		}
	}

	@Override
	public void dispose() {
		if (viewer.getInput() instanceof FileArrayList) {
			FileArrayList files = (FileArrayList) viewer.getInput();
			files.removeListener(this);
		}
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = (TableViewer) viewer;
		if (oldInput instanceof FileArrayList) {
			FileArrayList files = (FileArrayList) oldInput;
			files.removeListener(this);
		}
		if (newInput instanceof FileArrayList) {
			FileArrayList files = (FileArrayList) newInput;
			files.addListener(this);
		}
		viewer.refresh();
	}

}
