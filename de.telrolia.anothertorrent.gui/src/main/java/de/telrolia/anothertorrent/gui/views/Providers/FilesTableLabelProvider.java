/*
 * Turns each File row into column text (path, formatted size, done percentage, chunk progress and
 * a priority name), with no images.
 */
package de.telrolia.anothertorrent.gui.views.Providers;

import de.telrolia.anothertorrent.core.rtorrent.File;
import de.telrolia.anothertorrent.gui.util.Util;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class FilesTableLabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof File) {
			File f = (File) element;
			switch (columnIndex) {
			case 0:
				return f.getPath();
			case 1:
				return Util.formatBytes(f.getSize_bytes());
			case 2:
				return f.getDonePercent().toString() + " %";
			case 3:
				// Shows chunk progress as completed over total, for example 12 / 40.
				return f.getCompleted_chunks() + " / " + f.getSize_chunks();
			case 4:
				// Priority values 0, 1 and 2 map to Off, Normal and High; any other value leaves
				// the cell empty.
				if (f.getPriority().equals(0L)) {
					return "Off";
				} else if (f.getPriority().equals(1L)) {
					return "Normal";
				} else if (f.getPriority().equals(2L)) {
					return "High";
				} else {
					return "";
				}
			// Columns past index 4 get placeholder text.
			default:
				return "Not yet implemented";
			}
		} else {
			// Elements that are not File objects show an empty cell.
			return "";
		}
	}

	@Override
	public void addListener(ILabelProviderListener listener) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {

	}

}
