/*
 * Produces the text and status icon for each torrent row. Column 1 derives a status by checking,
 * in order: hashing; leeching (peers connected while the current connection equals the leech
 * connection); seeding (the same test against the seed connection); the started state; and
 * otherwise stopped. getColumnImage repeats that order for started torrents to pick an icon. The
 * icons are static, created on first use and shared by all instances. A static rotate helper turns
 * SWT image data by 90 or 180 degrees.
 */
package de.telrolia.anothertorrent.gui.views.Providers;

import de.telrolia.anothertorrent.core.rtorrent.Torrent;
import de.telrolia.anothertorrent.gui.AnotherTorrentGui;
import de.telrolia.anothertorrent.gui.util.Util;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

public class TorrentListViewLabelProvider implements ITableLabelProvider {

	/**
	 * Icon cache; each image is created through AnotherTorrentGui.createImage only the first time
	 * it is needed.
	 */
	private static Image stopImage = null;
	private static Image startImage = null;
	private static Image hashingImage = null;
	private static Image leechingImage = null;
	private static Image seedingImage = null;

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {

	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof Torrent) {
			Torrent t = (Torrent) element;
			switch (columnIndex) {
			case 0:
				return t.getName();
			case 1:
				// Order matters: a torrent with hashing 1 and 3 connected peers shows Hashing, and
				// one with no peers and state 1 falls through to Started.
				if (t.getHashing() > 0) {
					return "Hashing";
				} else if (t.getPeers_connected() > 0
						&& t.getConnection_current().equals(
								t.getConnection_leech())) {
					return "Leeching";
				} else if (t.getPeers_connected() > 0
						&& t.getConnection_current().equals(
								t.getConnection_seed())) {
					return "Seeding";
				} else if (t.getState() == 1) {
					return "Started";
				} else {
					return "Stopped";
				}
			case 2:
				// While hashing, the percentage tracks the hash check instead of the downloaded
				// data.
				if (t.getHashing() > 0) {
					return t.getDoneHashedPercent().toString() + " %";
				} else {
					return t.getDonePercent().toString() + " %";
				}
			case 3:
				return Util.formatBytes(t.getRemainingBytes());
			case 4:
				return Util.formatBytes(t.getSize_bytes());
			case 5:
				return Util.formatBytes(t.getDown_rate());
			case 6:
				return Util.formatBytes(t.getUp_rate());
			case 7:
				return Util.formatBytes(t.getUp_total());
			case 8:
				return t.getRatioFormated();
			case 9:
				// Reads as connected (accounted/complete/not connected), for example 5 (12/3/40).
				return t.getPeers_connected().toString()
						+ " ("
						+ t.getPeers_accounted()
						+ "/"
						+ t.getPeers_complete()
						+ "/"
						+ t.getPeers_not_connected() + ")";
			case 10:
				return t.getPriority_str().toString();
			case 11:
				return Util.formatSeconds(t.getETA());
			case 12:
				return Util.formatBoolean(t.isPrivat());
			case 13:
				return Util.formatBoolean(t.getPeer_exchange());
			case 14:
				return t.getConnection_current();
			// Columns beyond 14 get placeholder text.
			default:
				return "Not yet implemented";
			}

		} else {
			return "";
		}
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if (element instanceof Torrent) {
			Torrent t = (Torrent) element;
			switch (columnIndex) {
			case 1:
				// State 0 gets the stop icon without looking at hashing or peers.
				if(t.getState() == 0){
					if(stopImage==null){
						stopImage = AnotherTorrentGui.createImage("stop.png");
					}
					return stopImage;
				}
				else if(t.getState() == 1){
					if (t.getHashing() > 0) {
						if(hashingImage==null){
							hashingImage = AnotherTorrentGui.createImage("arrow_refresh.png");
						}
						return hashingImage;
					} else if (t.getPeers_connected() > 0
							&& t.getConnection_current().equals(
									t.getConnection_leech())) {
						if(leechingImage==null){
							leechingImage = AnotherTorrentGui.createImage("control_play_down_green.png");
						}
						return leechingImage;
					} else if (t.getPeers_connected() > 0
							&& t.getConnection_current().equals(
									t.getConnection_seed())) {
						if(seedingImage==null){
							seedingImage = AnotherTorrentGui.createImage("control_play_up_red.png");
						}
						return seedingImage;
					} else {
						if(startImage==null){
							startImage = AnotherTorrentGui.createImage("control_play_blue.png");
						}
						return startImage;
					}
				}
			// Reached for every column other than 1, and also when column 1 has a state other than
			// 0 or 1, because that branch falls through; both cases give no icon.
			default:
				return null;
			}

		} else {
			return null;
		}
	}

	/**
	 * Builds rotated pixel data by copying each source pixel, bytesPerPixel bytes at a time, to
	 * its turned position. The result keeps the source depth and palette and uses a byte array of
	 * the source's length. SWT.DOWN turns by 180 degrees and keeps the size, while SWT.LEFT and
	 * SWT.RIGHT swap width and height.
	 */
	static ImageData rotate(ImageData srcData, int degrees) {
	    // Derived from the row stride, so a 16 pixel wide 24-bit image with 48 bytes per line
	    // gives 3.
	    int bytesPerPixel = srcData.bytesPerLine / srcData.width;
	    // With SWT.DOWN the destination row length stays at the source width; every other value
	    // uses the source height.
	    int destBytesPerLine = (degrees == SWT.DOWN) ? srcData.width * bytesPerPixel : srcData.height * bytesPerPixel;
	    byte[] newData = new byte[srcData.data.length];
	    int width = 0, height = 0;
	    for (int srcY = 0; srcY < srcData.height; srcY++) {
	        for (int srcX = 0; srcX < srcData.width; srcX++) {
	            int destX = 0, destY = 0, destIndex = 0, srcIndex = 0;
	            switch (degrees) {
					case SWT.DOWN:
	                    destX = srcData.width - srcX - 1;
	                    destY = srcData.height - srcY - 1;
	                    width = srcData.width;
	                    height = srcData.height; 
	                    break;
	                case SWT.LEFT:
	                    // With a source 2 wide and 3 high, pixel (0,0) lands at destX 0, destY 1
	                    // of the 3 wide, 2 high result, since destY is width minus srcX minus 1.
	                    destX = srcY;
	                    destY = srcData.width - srcX - 1;
	                    width = srcData.height;
	                    height = srcData.width;
	                    break;
	                case SWT.RIGHT: 
	                    // Mirror of the left turn: the same pixel (0,0) of a 2 by 3 source goes to
	                    // destX 2, destY 0.
	                    destX = srcData.height - srcY - 1;
	                    destY = srcX;
	                    width = srcData.height;
	                    height = srcData.width;
	                    break;
	                }
	                // The destination offset uses the new row length, while the source offset uses
	                // the original stride.
	                destIndex = (destY * destBytesPerLine) + (destX * bytesPerPixel);
	                srcIndex = (srcY * srcData.bytesPerLine) + (srcX * bytesPerPixel);
	                System.arraycopy(srcData.data, srcIndex, newData, destIndex, bytesPerPixel);
	            }
	        }
	    return new ImageData(width, height, srcData.depth, srcData.palette, destBytesPerLine, newData);
	}
}
