/*
 * The workbench asks this advisor for its settings: initialize turns on saving and restoring of
 * state, the first window opens in AnotherTorrentPerspective, and each window gets its own
 * ApplicationWorkbenchWindowAdvisor. Once the workbench is up, postStartup puts nine handlers
 * straight onto their commands, one new instance each.
 */
package de.telrolia.anothertorrent.gui;

import de.telrolia.anothertorrent.gui.commands.ChangeTorrentPriorityCommand;
import de.telrolia.anothertorrent.gui.commands.DeleteTorrentCommand;
import de.telrolia.anothertorrent.gui.commands.DownloadSetConnectionSeed;
import de.telrolia.anothertorrent.gui.commands.FileSetPriorityCommand;
import de.telrolia.anothertorrent.gui.commands.SendConsoleToServerCommand;
import de.telrolia.anothertorrent.gui.commands.StartTorrentCommand;
import de.telrolia.anothertorrent.gui.commands.StopTorrentCommand;
import de.telrolia.anothertorrent.gui.commands.TorrentRehashCommand;
import de.telrolia.anothertorrent.gui.commands.TrackerChangeEnabledCommand;
import de.telrolia.anothertorrent.gui.perspectives.AnotherTorrentPerspective;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.commands.ICommandService;

/**
 * Opens the window in AnotherTorrentPerspective and keeps the views' state across restarts.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	@Override
	public void initialize(IWorkbenchConfigurer configurer) {
		// The base setup runs first; the flag below is then set on the same configurer.
		super.initialize(configurer);
		// With this flag the layout of perspectives and views is written when the workbench closes
		// and read back at the next start.
		configurer.setSaveAndRestore(true);
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		return AnotherTorrentPerspective.ID;
	}

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		// Called once for each window that opens; that advisor then supplies the window's menu
		// bar.
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	/**
	 * These handlers read the Torrent, File, Tracker or ConsoleView from the event's trigger. Eclipse 4
	 * drops that trigger on the way to a handler registered in plugin.xml, but not to one set on the
	 * command itself.
	 */
	@Override
	public void postStartup() {
		// At this point the workbench is running, so its command service can be fetched.
		ICommandService service = PlatformUI.getWorkbench().getService(ICommandService.class);
		// setHandler on the Command itself replaces whatever handler it had, so these instances
		// are the ones that receive the event with its trigger.
		service.getCommand(DeleteTorrentCommand.ID).setHandler(new DeleteTorrentCommand());
		service.getCommand(StartTorrentCommand.ID).setHandler(new StartTorrentCommand());
		service.getCommand(StopTorrentCommand.ID).setHandler(new StopTorrentCommand());
		service.getCommand(TorrentRehashCommand.ID).setHandler(new TorrentRehashCommand());
		service.getCommand(ChangeTorrentPriorityCommand.ID).setHandler(new ChangeTorrentPriorityCommand());
		service.getCommand(FileSetPriorityCommand.ID).setHandler(new FileSetPriorityCommand());
		service.getCommand(TrackerChangeEnabledCommand.ID).setHandler(new TrackerChangeEnabledCommand());
		service.getCommand(SendConsoleToServerCommand.ID).setHandler(new SendConsoleToServerCommand());
		service.getCommand(DownloadSetConnectionSeed.ID).setHandler(new DownloadSetConnectionSeed());
	}
}
