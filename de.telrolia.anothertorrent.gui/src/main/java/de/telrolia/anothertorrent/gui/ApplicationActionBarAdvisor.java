/*
 * The workbench calls makeActions before fillMenuBar, so both action fields are set by the time
 * the menu is built. register hands each action to the advisor, which ties it to its key binding
 * and disposes it together with the window.
 */
package de.telrolia.anothertorrent.gui;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * The File menu: the add-torrent commands that plugin.xml puts into its additions group, then
 * Preferences and Exit.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	private IWorkbenchAction preferencesAction;
	private IWorkbenchAction exitAction;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	@Override
	protected void makeActions(IWorkbenchWindow window) {
		preferencesAction = ActionFactory.PREFERENCES.create(window);
		register(preferencesAction);
		exitAction = ActionFactory.QUIT.create(window);
		register(exitAction);
	}

	@Override
	protected void fillMenuBar(IMenuManager menuBar) {
		// The & makes F the menu's mnemonic, and M_FILE is the id under which contributions find
		// this menu.
		MenuManager file = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
		// Because the marker is added first, contributed entries end up above Preferences and
		// Exit.
		file.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		file.add(preferencesAction);
		file.add(exitAction);
		menuBar.add(file);
	}
}
