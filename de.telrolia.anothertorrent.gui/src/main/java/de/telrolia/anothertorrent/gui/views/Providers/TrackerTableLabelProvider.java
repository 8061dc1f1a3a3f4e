/*
 * Renders a Tracker as nine text columns: URL, last scrape date, normal interval in minutes,
 * completed count, enabled flag, group, id, type and open flag.
 */
package de.telrolia.anothertorrent.gui.views.Providers;

import de.telrolia.anothertorrent.core.rtorrent.Tracker;
import de.telrolia.anothertorrent.gui.util.Util;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class TrackerTableLabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof Tracker) {
			Tracker t = (Tracker) element;
			switch (columnIndex) {
			case 0:
				return t.getUrl();
			case 1:
				// A scrape time of 0 is shown as Never rather than as a date.
				if (t.getScrape_time_last() == 0) {
					return "Never";
				} else {
					// The value is taken as milliseconds since the epoch and formatted as a date
					// only, in the default locale's style.
					return DateFormat.getDateInstance().format(
							new Date(t.getScrape_time_last()));
				}
			case 2:
				// Rounded to whole minutes, so 90 seconds becomes 2.
				return Integer.valueOf(
						Math.round(t.getNormal_interval() / 60f)).toString();
			case 3:
				return t.getScrape_complete().toString();
			case 4:
				return Util.formatBoolean(t.getEnabled());
			case 5:
				return t.getGroup();
			case 6:
				return t.getId();
			case 7:
				return t.getType().toString();
			case 8:
				return Util.formatBoolean(t.getOpen());
			default:
				// Columns beyond 8 get placeholder text; non-Tracker elements show an empty cell.
				return "Not yet implemented";
			}
		} else {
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
