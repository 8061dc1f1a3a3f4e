/*
 * Builds the default layout, which hides the editor area and places four folders around it. Only
 * the server view is shown at the start. The other views are registered as placeholders, so they
 * open in their folders later.
 */
package de.telrolia.anothertorrent.gui.perspectives;

import de.telrolia.anothertorrent.gui.views.ConsoleView;
import de.telrolia.anothertorrent.gui.views.OverviewView;
import de.telrolia.anothertorrent.gui.views.ServerView;
import de.telrolia.anothertorrent.gui.views.TorrentDetailsView;
import de.telrolia.anothertorrent.gui.views.TorrentListView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Our default perspective
 *
 */
public class AnotherTorrentPerspective implements IPerspectiveFactory {
	/**
	 * the ID of this perspective
	 */
	public static final String ID = "de.telrolia.anothertorrent.gui.perspectives.AnotherTorrentPerspective"; //$NON-NLS-1$
	
	/**
	 * the IDs of our folders
	 */
	public static final String FOLDER_CONNECTED_ID = "FOLDER_CONNECTED";
	public static final String FOLDER_TORRENTLISTS_ID = "FOLDER_TORRENTLISTS";
	public static final String FOLDER_TORRENTDETAILS_ID = "FOLDER_TORRENTDETAILS";
	public static final String FOLDER_SERVER_ID = "FOLDER_SERVER";

	/**
	 * the layout folders we use
	 */
	private IFolderLayout connected = null, details = null, main = null, server = null;
	
	@Override
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout
				.getEditorArea();
		
		layout.setEditorAreaVisible(false);
		layout.setFixed(false);
		
		// The server folder takes the left 20% of the page. The connected folder is placed
		// relative to it, so the server folder has to be created first.
		server = layout.createFolder(FOLDER_SERVER_ID, IPageLayout.LEFT, 0.2f, editorArea);
		// The server folder keeps the top 30% of its column, and this folder gets the lower 70%.
		connected = layout.createFolder(FOLDER_CONNECTED_ID, //$NON-NLS-1$
				IPageLayout.BOTTOM, 0.3f, FOLDER_SERVER_ID);
		// The details folder takes the bottom 30% of the space to the right of the server column.
		details = layout.createFolder(FOLDER_TORRENTDETAILS_ID, 
				IPageLayout.BOTTOM, 0.7f, editorArea);
		main = layout.createFolder(FOLDER_TORRENTLISTS_ID, IPageLayout.TOP, 
				0.3f, editorArea);

		server.addView(ServerView.ID);
		
		// The ":*" suffix matches any secondary ID, so each per-server instance of a view, such as
		// a console opened under a server's name, lands in this folder.
		connected.addPlaceholder(OverviewView.ID + ":*"); //$NON-NLS-1$
		details.addPlaceholder(TorrentDetailsView.ID + ":*"); //$NON-NLS-1$
		details.addPlaceholder(ConsoleView.ID + ":*"); //$NON-NLS-1$
		details.addPlaceholder("org.eclipse.pde.runtime.LogView");
		main.addPlaceholder(TorrentListView.ID + ":*"); //$NON-NLS-1$
		
		// The server view can be neither closed nor moved.
		layout.getViewLayout(ServerView.ID).setCloseable(false);
		layout.getViewLayout(ServerView.ID).setMoveable(false);

	}

}
