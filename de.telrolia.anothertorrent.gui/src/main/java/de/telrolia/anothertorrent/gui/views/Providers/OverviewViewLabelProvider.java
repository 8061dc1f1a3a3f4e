/*
 * Labels the overview tree: view-name strings show themselves with an eye icon, and an ArrayList
 * node is titled Views.
 */
package de.telrolia.anothertorrent.gui.views.Providers;

import de.telrolia.anothertorrent.gui.AnotherTorrentGui;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class OverviewViewLabelProvider implements ILabelProvider {

	/**
	 * Shared by every instance and created on the first request for a string element, so the image
	 * file is loaded only once.
	 */
	private static Image viewImage = null;

	@Override
	public void dispose() {
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof String) {
			if (viewImage == null) {
				viewImage = AnotherTorrentGui.createImage("eye.png");
			}
			return viewImage;
		} else {
			return null;
		}
	}

	@Override
	public String getText(Object element) {
		if (element instanceof ArrayList<?>) {
			return "Views";
		} else if (element instanceof String) {
			return (String) element;
		} else {
			// Any other element gets neither text nor image.
			return null;
		}
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}
}
