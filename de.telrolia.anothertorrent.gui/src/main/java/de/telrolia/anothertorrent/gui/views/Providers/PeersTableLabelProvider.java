/*
 * Renders a Peer as twelve text columns: endpoint, client, completion, three transfer rates, four
 * flags, the options string and the peer id; no column has an image.
 */
package de.telrolia.anothertorrent.gui.views.Providers;

import de.telrolia.anothertorrent.core.rtorrent.Peer;
import de.telrolia.anothertorrent.gui.util.Util;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class PeersTableLabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof Peer) {
			Peer p = (Peer) element;
			switch (columnIndex) {
			case 0:
				// Address and port are joined with a colon, giving host:port.
				return p.getAddress() + ":" + p.getPort().toString();
			case 1:
				return p.getClient_version();
			case 2:
				return p.getCompleted_percent().toString() + " %";
			case 3:
				// Rates go through Util.formatBytes, the same formatter the other tables use for
				// sizes.
				return Util.formatBytes(p.getDown_rate());
			case 4:
				return Util.formatBytes(p.getUp_rate());
			case 5:
				return Util.formatBytes(p.getPeer_rate());
			case 6:
				// Flag columns 6 to 9 are rendered by Util.formatBoolean.
				return Util.formatBoolean(p.getEncrypted());
			case 7:
				return Util.formatBoolean(p.getObfuscated());
			case 8:
				return Util.formatBoolean(p.getIncoming());
			case 9:
				return Util.formatBoolean(p.getSnubbed());
			case 10:
				return p.getOptions_str();
			case 11:
				return p.getId();
			default:
				// Column indexes beyond 11 get placeholder text; non-Peer elements get an empty
				// cell.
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
