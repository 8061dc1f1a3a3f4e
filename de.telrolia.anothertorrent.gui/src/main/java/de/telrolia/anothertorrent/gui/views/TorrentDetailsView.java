/*
 * Shows one torrent's details in an Eclipse view with four tabs: an Info tab of read-only text
 * fields, and Files, Peers and Tracker tables backed by JFace viewers. setInput calls the server
 * manager's getFiles, getPeers and getTrackers on the torrent, hands the torrent's lists to the
 * tables and schedules a background Job. That Job repeatedly refreshes the model and then passes
 * the widget updates to a UIJob on the display thread. The current input is shared by setInput,
 * the refresh job and saveState. It is also serialized into the workbench memento, so init can
 * restore it before createPartControl builds the widgets. Toolbar and context menus run priority
 * and tracker-enable commands on each selected row.
 */
package de.telrolia.anothertorrent.gui.views;

import de.telrolia.anothertorrent.core.AnotherTorrentCore;
import de.telrolia.anothertorrent.core.rtorrent.File;
import de.telrolia.anothertorrent.core.rtorrent.Peer;
import de.telrolia.anothertorrent.core.rtorrent.Torrent;
import de.telrolia.anothertorrent.core.rtorrent.Tracker;
import de.telrolia.anothertorrent.core.servers.Server;
import de.telrolia.anothertorrent.gui.AnotherTorrentGui;
import de.telrolia.anothertorrent.gui.commands.FileSetPriorityCommand;
import de.telrolia.anothertorrent.gui.commands.TrackerChangeEnabledCommand;
import de.telrolia.anothertorrent.gui.preferences.PreferenceConstants;
import de.telrolia.anothertorrent.gui.util.Util;
import de.telrolia.anothertorrent.gui.views.Providers.FilesTableContentProvider;
import de.telrolia.anothertorrent.gui.views.Providers.FilesTableLabelProvider;
import de.telrolia.anothertorrent.gui.views.Providers.PeersTableContentProvider;
import de.telrolia.anothertorrent.gui.views.Providers.PeersTableLabelProvider;
import de.telrolia.anothertorrent.gui.views.Providers.TableColumnSorter;
import de.telrolia.anothertorrent.gui.views.Providers.TorrentDetailsViewInput;
import de.telrolia.anothertorrent.gui.views.Providers.TrackerTableContentProvider;
import de.telrolia.anothertorrent.gui.views.Providers.TrackerTableLabelProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;

/**
 * View that displays details of one Torrent.
 * The details include meta information about the torrent itself.
 * It also includes a tab with subviews that display information about the FIles, Peers and Tracker of one torrent.
 */
public class TorrentDetailsView extends ViewPart {

	public static final String ID = "de.telrolia.anothertorrent.gui.views.TorrentDetailsView";
	/**
	 * Memento key under which saveState writes the serialized input and init reads it back; both
	 * must use the same key or a saved view comes back empty.
	 */
	private static final String STATE_INPUT = "STATE_INPUT";	
	/**
	 * Repeating refresh job; it stays null until createPartControl creates it, which is why
	 * dispose checks for null, and it is scheduled only from setInput and from its own run.
	 */
	private Job timer = null;
	/**
	 * Torrent and server being shown; set by init when restoring and by setInput, and read from
	 * both the background and the UI-thread halves of the refresh job.
	 */
	private TorrentDetailsViewInput m_input = null;
	
	private TabFolder tabs = null;
	
	private Text infoName = null;
	private Text infoUpRate = null;
	private Text infoDownRate = null;
	private Text infoPeers = null;
	private Text infoSize = null;
	private Text infoFreeDiskSpace = null;
	private Text infoPath = null;
	private Text infoHash = null;
	private Text infoConnectionType = null;
	private Text infoMessage = null;
	
	private TableViewer tableFiles = null;
	/**
	 * Column headers of the Files table in display order; a header's position is the column index
	 * passed to the label provider when sorting, and the sorter matches headers such as Size by
	 * their text, so renaming one changes how that column sorts.
	 */
	private static final String[] fileProperties = new String[] { "Filename", "Size", "Done", "Chunks", "Priority" };
	private TableViewer tablePeers = null;
	/**
	 * Peers table headers; as with the files, position gives the label column index, and Complete,
	 * Download and Upload are matched by name for value sorting.
	 */
	private static final String[] peersProperties = new String[] { "Address", "Client", "Complete", "Download", "Upload", "Peer", "Encrypted", "Obfuscated", "Incoming", "Snubbed", "Options", "Id" };
	private TableViewer tableTracker = null;	
	/**
	 * Tracker table headers; each of these columns sorts by its label text at the same index.
	 */
	private static final String[] trackerProperties = new String[] { "URL", "Last", "Interval", "Scraped", "Enabled", "Group", "Id", "Type", "Open"};
	
	/**
	 * Cancelling the timer drops a pending refresh; a run already under way sees its cancelled
	 * monitor and does not reschedule itself, and its UI job returns early once the tabs are
	 * disposed.
	 */
	@Override
	public void dispose() {
		if (timer != null)
			timer.cancel();
		super.dispose();
	}

	/**
	 * Workbench calls to save the current state before shutting down.
	 */
	@Override
	public void saveState(IMemento memento) {
		// The input is written with Java serialization into a byte buffer and stored as one
		// string, because a memento holds text; a null input is written too and makes init restore
		// nothing. Any IOException from writeObject, such as one for a non-serializable field, is
		// only printed, and the key is then left unset.
		super.saveState(memento);
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ObjectOutputStream oOut = null;
		try {
			oOut = new ObjectOutputStream(os);
			oOut.writeObject(m_input);
			// Flushing before toByteArray pushes the object stream's buffered block data into the
			// byte buffer; without it the stored bytes could be cut short.
			oOut.flush();
			
			// Util.convertBytesToHex turns the bytes into a string for the memento; init reverses
			// this with Util.convertHexStringToBytes.
			memento.putString(STATE_INPUT, Util.convertBytesToHex(os.toByteArray()));
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{
			try {
				oOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Workbench calls to restore the last state of this view
	 */
	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// The workbench calls this before createPartControl, so it only stores the restored input;
		// the widgets are filled later, when createPartControl passes m_input to setInput. A null
		// memento means a fresh view with nothing to restore.
		super.init(site, memento);
		
		if (memento == null)
			return;
		
		String state = memento.getString(STATE_INPUT);
		if (state != null)
		{
			try {
				// This reverses saveState: the stored string becomes bytes again and is
				// deserialized; a read failure or an unknown class is printed and the view opens
				// empty.
				byte[] bstate = Util.convertHexStringToBytes(state);
				ByteArrayInputStream is = new ByteArrayInputStream(bstate);
				ObjectInputStream ois = new ObjectInputStream(is);
				
				TorrentDetailsViewInput input = (TorrentDetailsViewInput)ois.readObject();
				
				// A view saved without input or server restores empty.
				if (input == null || input.getServer() == null)
					return;
				
				// Get the existing server object with name input.getServer().getName()
				Server server = AnotherTorrentCore.getDefault().getServerManager().getServerByName(input.getServer().getName());
				
				// The deserialized server is a separate new object, so only its name is used to
				// fetch the server object the core already manages; the saved torrent is kept and
				// paired with that server.
				input = new TorrentDetailsViewInput(server, input.getTorrent());
				
				m_input = input;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Requires createPartControl to have run, since it uses the tables and the timer; anything
	 * other than a TorrentDetailsViewInput is ignored. It cancels the timer, calls the manager's
	 * getFiles, getPeers and getTrackers on the torrent before giving each list to its table,
	 * packs the columns and schedules the next refresh.
	 */
	public void setInput(Object input)
	{
		if (input instanceof TorrentDetailsViewInput)
		{
			// If any table is disposed the widgets are gone, so the input is neither stored nor
			// applied.
			if (tableFiles.getTable().isDisposed() || tablePeers.getTable().isDisposed() || tableTracker.getTable().isDisposed())
				return; // Closed

			timer.cancel(); // Stop updates
			
			try
			{
				m_input = (TorrentDetailsViewInput)input;
				// The view's tab title becomes the torrent name.
				setPartName(m_input.getTorrent().getName());

				updateInfoTab(m_input.getTorrent());
				
				// Set info for Files Tab
				m_input.getServer().getRTorrentManager().getFiles(m_input.getTorrent());
				tableFiles.setInput(m_input.getTorrent().getFiles());
				
				// Packing after the input is set sizes each column to its current contents,
				// replacing the fixed width of 100 given at creation.
				for (TableColumn tc : tableFiles.getTable().getColumns())
					tc.pack();
				
				//Set info for Peers Tab
				m_input.getServer().getRTorrentManager().getPeers(m_input.getTorrent());
				tablePeers.setInput(m_input.getTorrent().getPeers());
				
				for (TableColumn tc : tablePeers.getTable().getColumns())
					tc.pack();
				
				// Set info for Tracker Tab
				m_input.getServer().getRTorrentManager().getTrackers(m_input.getTorrent());
				tableTracker.setInput(m_input.getTorrent().getTrackers());
				
				for (TableColumn tc : tableTracker.getTable().getColumns())
					tc.pack();

				// The preference is read as seconds and multiplied into the milliseconds
				// Job.schedule expects, so a value of 5 gives a first refresh 5000 ms later.
				// Because this line sits inside the try, an exception above leaves the timer
				// cancelled until a later setInput succeeds.
				timer.schedule(AnotherTorrentGui.getDefault().getPreferenceStore().getInt(PreferenceConstants.P_UPDATE_INTERVAL_DETAILS_VIEW) * 1000);
			}
			catch(Exception e)
			{
				// A failure in any loading step is logged to the plugin log with this message and
				// printed; the widgets keep whatever was set before the failing step.
				IStatus status = new Status(IStatus.ERROR, AnotherTorrentGui.PLUGIN_ID, "Could not set input on TorrentDetailsView", e);
				AnotherTorrentGui.getDefault().getLog().log(status);
				
				e.printStackTrace();
			}
		}
	}

	/**
	 * Method to set values in the text fields with details of the torrent.
	 * 
	 * @param t the torrent
	 */
	public void updateInfoTab(Torrent t)
	{
		// Each field is compared with its new value before it is set, so a refresh rewrites only
		// the fields whose value changed and leaves the others, and any text the user has selected
		// in them, untouched. The refresh job calls this from its UIJob on the display thread.
		if (!infoName.getText().equals(t.getBase_filename()))
			infoName.setText(t.getBase_filename());
		
		if (!infoHash.getText().equals(t.getHash()))
			infoHash.setText(t.getHash());
		
		// Rates and sizes go through Util.formatBytes, and the formatted text is what gets
		// compared, so a change too small to alter that string leaves the field alone.
		if (!infoUpRate.getText().equals(Util.formatBytes(t.getUp_rate())))
			infoUpRate.setText(Util.formatBytes(t.getUp_rate()));
		
		if (!infoDownRate.getText().equals(Util.formatBytes(t.getDown_rate())))
			infoDownRate.setText(Util.formatBytes(t.getDown_rate()));
		
		// The four peer counts are joined in the order the label spells out; 3 connected, 10 not
		// connected, 1 complete and 2 accounted show as "3 / 10 / 1 / 2".
		if (!infoPeers.getText().equals(t.getPeers_connected() + " / " + t.getPeers_not_connected() + " / " + t.getPeers_complete()  + " / " + t.getPeers_accounted()))
			infoPeers.setText(t.getPeers_connected() + " / " + t.getPeers_not_connected() + " / " + t.getPeers_complete() + " / " + t.getPeers_accounted());
		
		if (!infoSize.getText().equals(Util.formatBytes(t.getSize_bytes())))
			infoSize.setText(Util.formatBytes(t.getSize_bytes()));
		
		if (!infoFreeDiskSpace.getText().equals(Util.formatBytes(t.getFree_diskspace())))
			infoFreeDiskSpace.setText(Util.formatBytes(t.getFree_diskspace()));
		
		if (!infoPath.getText().equals(t.getBase_path()))
			infoPath.setText(t.getBase_path());
		
		if (!infoConnectionType.getText().equals(t.getConnection_current()))
			infoConnectionType.setText(t.getConnection_current());
		
		if (!infoMessage.getText().equals(t.getMessage()))
			infoMessage.setText(t.getMessage());
	}

	/**
	 * Tab order follows the TabItem creation order (Info, Files, Peers, Tracker), not the order in
	 * which the tab contents are built below. The refresh job is created here but not scheduled;
	 * scheduling starts in setInput, which this method calls at its end when init restored an
	 * input.
	 */
	public void createPartControl(Composite parent) {
		
		tabs = new TabFolder(parent, SWT.BORDER);
		TabItem main = new TabItem(tabs, SWT.NONE);
		main.setText("Info");
		TabItem files = new TabItem(tabs, SWT.NONE);
		files.setText("Files");
		TabItem peers = new TabItem(tabs, SWT.NONE);
		peers.setText("Peers");
		TabItem trackers = new TabItem(tabs, SWT.NONE);
		trackers.setText("Tracker");
		
		// Each tab's content is a child of the TabFolder and is shown through setControl; the
		// table fields are assigned inside these builders, so setInput cannot run before them.
		files.setControl(createFilesTab(tabs));
		peers.setControl(createPeersTab(tabs));
		trackers.setControl(createTrackerTab(tabs));
		main.setControl(createInfoTab(tabs));

		// Each run first updates the model on this worker thread, where slow manager calls do not
		// block the display, and then queues a UIJob for the widget work, since SWT widgets may
		// only be touched on the display thread.
		timer = new Job("Update Torrent Details Data") {
			protected IStatus run(IProgressMonitor monitor) {
				
				monitor.beginTask("Updating Torrent Details Data", IProgressMonitor.UNKNOWN);
				
				// Update model
				try
				{
					// Files, peers, trackers and then the torrent itself are refreshed in that
					// order; an exception from one skips the rest, but the UI job below is still
					// scheduled and shows whatever the model then holds.
					m_input.getServer().getRTorrentManager().updateFiles(m_input.getTorrent());
					m_input.getServer().getRTorrentManager().updatePeers(m_input.getTorrent());
					m_input.getServer().getRTorrentManager().updateTrackers(m_input.getTorrent());
					m_input.getServer().getRTorrentManager().updateTorrent(m_input.getTorrent());
				}
				catch(Exception e)
				{
					IStatus status = new Status(IStatus.ERROR, AnotherTorrentGui.PLUGIN_ID, "Could not update Torrent Details Data", e);
					AnotherTorrentGui.getDefault().getLog().log(status);
					
					e.printStackTrace();
				}
				
				// Update GUI elements in GUI Thread
				UIJob ui = new UIJob(Display.getDefault(), "Update Torrent Details") {
				
				// Runs on the display thread after the background half has queued it, once that
				// run's model updates are done.
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					// The view may have been closed since this job was scheduled.
					if (tabs.isDisposed())
						return Status.CANCEL_STATUS;
					
					monitor.beginTask("Updating Torrent " + m_input.getTorrent().getName(), IProgressMonitor.UNKNOWN);
					// Each table's selection is captured before updateGUI and restored afterwards
					// with reveal set to false, so a refresh neither loses the user's selection
					// nor scrolls the table to it.
					ISelection sel = tableFiles.getSelection();
					m_input.getTorrent().getFiles().updateGUI();
					tableFiles.setSelection(sel, false);
					sel = tablePeers.getSelection();
					m_input.getTorrent().getPeers().updateGUI();
					tablePeers.setSelection(sel, false);
					sel = tableTracker.getSelection();
					m_input.getTorrent().getTrackers().updateGUI();
					tableTracker.setSelection(sel, false);
					
					updateInfoTab(m_input.getTorrent());
					
					monitor.done();
					return Status.OK_STATUS;
				}};
				
				// Not marked as a user job, so the widget update runs without a progress dialog.
				ui.setUser(false);
				ui.schedule();
				
				// Scheduling again from inside run keeps the refresh repeating; the interval is
				// re-read each time, so preference changes apply from the next tick. A run that
				// dispose cancelled ends it.
				if (!monitor.isCanceled())
					timer.schedule(AnotherTorrentGui.getDefault().getPreferenceStore().getInt(PreferenceConstants.P_UPDATE_INTERVAL_DETAILS_VIEW) * 1000);

				// Ends this run's progress reporting after the UI job is queued and the next run
				// is scheduled.
				monitor.done();
				
				return Status.OK_STATUS;
			}};
			
			// Non-user for the same reason as the UI job, so the periodic refresh never opens a
			// progress dialog.
			timer.setUser(false);
			
			// Covers the restore path: init ran before any widgets existed, so the restored input
			// is applied now that the tables and the timer exist.
			if (m_input != null)
				setInput(m_input);
	}
	
	private Composite createInfoTab(Composite parent)
	{
		// Builds ten label and field pairs; the fields are read-only single-line Text widgets, so
		// values can be selected and copied but not edited.
		Composite main = new Composite(parent, SWT.NONE);
		// Two columns, so each Label and the Text after it form one row. Every label and field
		// gets a copy of the one GridData (it must not be shared), so each fills horizontally.
		main.setLayout(new GridLayout(2, false));
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = false;
		gd.verticalAlignment = SWT.FILL;
		gd.horizontalAlignment = SWT.FILL;
		Label lInfoName = new Label(main, SWT.NONE);
		lInfoName.setLayoutData(gd);
		lInfoName.setText("Name: ");
		infoName = new Text(main, SWT.READ_ONLY | SWT.SINGLE);
		infoName.setLayoutData(gd);
		Label lInfoHash = new Label(main, SWT.NONE);
		lInfoHash.setLayoutData(gd);
		lInfoHash.setText("Hash: ");
		infoHash = new Text(main, SWT.READ_ONLY | SWT.SINGLE);
		infoHash.setLayoutData(gd);
		Label linfoPath = new Label(main, SWT.NONE);
		linfoPath.setLayoutData(gd);
		linfoPath.setText("Path: ");
		infoPath = new Text(main, SWT.READ_ONLY | SWT.SINGLE);
		infoPath.setLayoutData(gd);
		Label linfoSize = new Label(main, SWT.NONE);
		linfoSize.setLayoutData(gd);
		linfoSize.setText("Size: ");
		infoSize = new Text(main, SWT.READ_ONLY | SWT.SINGLE);
		infoSize.setLayoutData(gd);
		Label linfoFreeDiskSpace = new Label(main, SWT.NONE);
		linfoFreeDiskSpace.setLayoutData(gd);
		linfoFreeDiskSpace.setText("Free Disk Space: ");
		infoFreeDiskSpace = new Text(main, SWT.READ_ONLY | SWT.SINGLE);
		infoFreeDiskSpace.setLayoutData(gd);

		Label linfoDownRate = new Label(main, SWT.NONE);
		linfoDownRate.setLayoutData(gd);
		linfoDownRate.setText("DownRate: ");
		infoDownRate = new Text(main, SWT.READ_ONLY | SWT.SINGLE);
		infoDownRate.setLayoutData(gd);

		Label linfoUpRate = new Label(main, SWT.NONE);
		linfoUpRate.setLayoutData(gd);
		linfoUpRate.setText("UpRate: ");
		infoUpRate = new Text(main, SWT.READ_ONLY | SWT.SINGLE);
		infoUpRate.setLayoutData(gd);

		Label linfoPeers = new Label(main, SWT.NONE);
		linfoPeers.setLayoutData(gd);
		// The slash-separated order in this label matches the string updateInfoTab builds for this
		// field.
		linfoPeers.setText("Peers (Connected/NotCon/Complete/Accounted): ");
		infoPeers = new Text(main, SWT.READ_ONLY | SWT.SINGLE);
		infoPeers.setLayoutData(gd);
		
		Label linfoConnectionType = new Label(main, SWT.NONE);
		linfoConnectionType.setLayoutData(gd);
		linfoConnectionType.setText("Connection type:");
		infoConnectionType = new Text(main, SWT.READ_ONLY | SWT.SINGLE);
		infoConnectionType.setLayoutData(gd);
		
		Label linfoMessage = new Label(main, SWT.NONE);
		linfoMessage.setLayoutData(gd);
		linfoMessage.setText("Message:");
		infoMessage = new Text(main, SWT.READ_ONLY | SWT.SINGLE);
		infoMessage.setLayoutData(gd);
		for (Control c : main.getChildren())
			c.setLayoutData(GridDataFactory.copyData(gd));
		return main;
	}
	
	private Composite createFilesTab(Composite parent)
	{
		// A one-column grid stacks a toolbar row above the table; the toolbar grabs width only,
		// while the viewer container below grabs both directions, so the table takes the remaining
		// height.
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new GridLayout(1,true));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);		
		Composite toolbar = new Composite(main, SWT.FILL);
		toolbar.setLayoutData(gd);

		toolbar.setLayout(new RowLayout());
		
		// The dropdown menu is owned by the shell, so it is disposed with the toolbar; it is only
		// shown when the button below is pressed.
		final Menu mnuSetPrio = new Menu(toolbar.getParent().getShell(), SWT.POP_UP);
		toolbar.addDisposeListener(e -> mnuSetPrio.dispose());
		// The three popup items send priorities 0, 1 and 2 to FileSetPriorityCommand as strings;
		// the context menu further down repeats the same three actions.
		MenuItem miOff = new MenuItem(mnuSetPrio, SWT.NONE);
		miOff.setText("Off"); // 0
		miOff.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				// Acts on the table's current selection; an empty selection sends no command.
				IStructuredSelection sel = (IStructuredSelection)tableFiles.getSelection();
				
				if (!sel.isEmpty())
				{
					// One command execution per selected file, with the file as the event trigger
					// and the priority as the only parameter; each execution's exception is caught
					// on its own, so a failing file does not stop the rest.
					for (Iterator<File> it = sel.iterator(); it.hasNext(); )
					{
						File f = it.next();
						ICommandService scmd = getSite().getService(ICommandService.class);
						Command cmd = scmd.getCommand(FileSetPriorityCommand.ID);
						Map<String, String> params = new HashMap<String, String>();
						params.put(FileSetPriorityCommand.P_PRIORITY, "0");
						ExecutionEvent event = new ExecutionEvent(null, params, f, null);
						try {
							cmd.executeWithChecks(event);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}				
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		MenuItem miNormal = new MenuItem(mnuSetPrio, SWT.NONE);
		miNormal.setText("Normal"); // 1
		miNormal.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection sel = (IStructuredSelection)tableFiles.getSelection();
				
				if (!sel.isEmpty())
				{
					for (Iterator<File> it = sel.iterator(); it.hasNext(); )
					{
						File f = it.next();
						ICommandService scmd = getSite().getService(ICommandService.class);
						Command cmd = scmd.getCommand(FileSetPriorityCommand.ID);
						Map<String, String> params = new HashMap<String, String>();
						params.put(FileSetPriorityCommand.P_PRIORITY, "1");
						ExecutionEvent event = new ExecutionEvent(null, params, f, null);
						try {
							cmd.executeWithChecks(event);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}				
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		MenuItem miHigh = new MenuItem(mnuSetPrio, SWT.NONE);
		miHigh.setText("High"); // 2
		miHigh.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection sel = (IStructuredSelection)tableFiles.getSelection();
				
				if (!sel.isEmpty())
				{
					for (Iterator<File> it = sel.iterator(); it.hasNext(); )
					{
						File f = it.next();
						ICommandService scmd = getSite().getService(ICommandService.class);
						Command cmd = scmd.getCommand(FileSetPriorityCommand.ID);
						Map<String, String> params = new HashMap<String, String>();
						params.put(FileSetPriorityCommand.P_PRIORITY, "2");
						ExecutionEvent event = new ExecutionEvent(null, params, f, null);
						try {
							cmd.executeWithChecks(event);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}				
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Clicking the arrow button opens the priority popup directly below it instead of waiting
		// for a right-click.
		final Button cmdSetPrio = new Button(toolbar, SWT.ARROW | SWT.PUSH);
		cmdSetPrio.setText("Set Priority");
		cmdSetPrio.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A click while the menu is already showing does nothing.
				if (!mnuSetPrio.isVisible())
				{
					Rectangle bounds = cmdSetPrio.getBounds();
			        // Button bounds are relative to the toolbar, so the button's bottom-left
			        // corner is converted to display coordinates; a button at x 10, y 5 with
			        // height 25 puts the menu at toolbar point (10, 30) translated to the screen.
			        Point menuLoc = cmdSetPrio.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
			        mnuSetPrio.setLocation(menuLoc.x, menuLoc.y);
			        mnuSetPrio.setVisible(true);
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		Composite viewerComp = new Composite(main, SWT.BORDER | SWT.FILL);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		viewerComp.setLayoutData(gd);
		
		viewerComp.setLayout(new FillLayout());
		// Multi-selection lets one menu action apply to several files at once, and full selection
		// highlights whole rows.
		tableFiles = new TableViewer(viewerComp, SWT.FULL_SELECTION | SWT.MULTI);
		tableFiles.getTable().setHeaderVisible(true);
		tableFiles.getTable().setLinesVisible(true);
		
		// The running index gives each sorter the column number of its header; it is copied into
		// colIdx on each pass so each anonymous comparator keeps its own value.
		int nextColIdx = 0;
		for (final String prop : fileProperties)
		{
			final int colIdx = nextColIdx;
			TableViewerColumn column = new TableViewerColumn(tableFiles, SWT.NONE);
	    	column.getColumn().setText(prop);
	    	column.getColumn().setWidth(100);
	    	column.getColumn().setMoveable(true);
	    	
	    	TableColumnSorter cSorter = new TableColumnSorter(tableFiles, column.getColumn()) {
				
				@Override
				protected int doCompare(Viewer v, Object e1, Object e2) {
					File f1 = (File)e1;
					File f2 = (File)e2;
					// Size, Done and Priority compare the File's own values with compareTo, so
					// they order by value rather than by formatted text; every other column falls
					// through to comparing the label texts with String.compareTo.
					if (prop.equals("Size"))
							return f1.getSize_bytes().compareTo(f2.getSize_bytes());
					else if (prop.equals("Done"))
						return f1.getDonePercent().compareTo(f2.getDonePercent());
					else if (prop.equals("Priority"))
						return f1.getPriority().compareTo(f2.getPriority());
					
					ITableLabelProvider lp = (ITableLabelProvider)tableFiles.getLabelProvider();
					String s1 = lp.getColumnText(e1, colIdx);
					String s2 = lp.getColumnText(e2, colIdx);
					
					return (s1.compareTo(s2));
				}
			};
			cSorter.setSorter(cSorter, TableColumnSorter.ASC);
			nextColIdx++;
		}
		// Providers are set after the columns exist; the sorters reach the label provider through
		// tableFiles at compare time, so it only has to be set before any sort runs.
		tableFiles.setContentProvider(new FilesTableContentProvider());
		tableFiles.setLabelProvider(new FilesTableLabelProvider());
		// Right-click menu on the table: a cascade item named Set Priority opens a dropdown
		// submenu whose items repeat the toolbar's Off, Normal and High actions with the same
		// values 0, 1 and 2.
		Menu mnuContext = new Menu(tableFiles.getTable().getParent().getShell(), SWT.POP_UP);
		MenuItem itemPrioMenu = new MenuItem(mnuContext, SWT.CASCADE);
		itemPrioMenu.setText("Set Priority");
		Menu mnuContextPrio = new Menu(tableFiles.getTable().getParent().getShell(), SWT.DROP_DOWN);
		itemPrioMenu.setMenu(mnuContextPrio);
		
		MenuItem miContextPrioOff = new MenuItem(mnuContextPrio, SWT.NONE);
		miContextPrioOff.setText("Off");
		miContextPrioOff.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection sel = (IStructuredSelection)tableFiles.getSelection();
				
				if (!sel.isEmpty())
				{
					for (Iterator<File> it = sel.iterator(); it.hasNext(); )
					{
						File f = it.next();
						ICommandService scmd = getSite().getService(ICommandService.class);
						Command cmd = scmd.getCommand(FileSetPriorityCommand.ID);
						Map<String, String> params = new HashMap<String, String>();
						params.put(FileSetPriorityCommand.P_PRIORITY, "0");
						ExecutionEvent event = new ExecutionEvent(null, params, f, null);
						try {
							cmd.executeWithChecks(event);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		MenuItem miContextPrioNormal = new MenuItem(mnuContextPrio, SWT.NONE);
		miContextPrioNormal.setText("Normal");
		miContextPrioNormal.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection sel = (IStructuredSelection)tableFiles.getSelection();
				
				if (!sel.isEmpty())
				{
					for (Iterator<File> it = sel.iterator(); it.hasNext(); )
					{
						File f = it.next();
						ICommandService scmd = getSite().getService(ICommandService.class);
						Command cmd = scmd.getCommand(FileSetPriorityCommand.ID);
						Map<String, String> params = new HashMap<String, String>();
						params.put(FileSetPriorityCommand.P_PRIORITY, "1");
						ExecutionEvent event = new ExecutionEvent(null, params, f, null);
						try {
							cmd.executeWithChecks(event);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
				
		MenuItem miContextPrioHigh = new MenuItem(mnuContextPrio, SWT.NONE);
		miContextPrioHigh.setText("High");
		miContextPrioHigh.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection sel = (IStructuredSelection)tableFiles.getSelection();
				
				if (!sel.isEmpty())
				{
					for (Iterator<File> it = sel.iterator(); it.hasNext(); )
					{
						File f = it.next();
						ICommandService scmd = getSite().getService(ICommandService.class);
						Command cmd = scmd.getCommand(FileSetPriorityCommand.ID);
						Map<String, String> params = new HashMap<String, String>();
						params.put(FileSetPriorityCommand.P_PRIORITY, "2");
						ExecutionEvent event = new ExecutionEvent(null, params, f, null);
						try {
							cmd.executeWithChecks(event);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// Attaching the menu to the table makes it appear on right-click over the file rows.
		tableFiles.getTable().setMenu(mnuContext);
		return main;
	}
	
	private Composite createPeersTab(Composite parent)
	{
		// The peers tab has no toolbar or menus; the table fills the tab through FillLayout.
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new FillLayout());
		
		tablePeers = new TableViewer(main, SWT.FULL_SELECTION | SWT.MULTI);
		tablePeers.getTable().setHeaderVisible(true);
		tablePeers.getTable().setLinesVisible(true);
		
		int nextColIdx = 0;
		for (final String prop : peersProperties)
		{
			final int colIdx = nextColIdx;
			TableViewerColumn column = new TableViewerColumn(tablePeers, SWT.NONE);
	    	column.getColumn().setText(prop);
	    	column.getColumn().setWidth(100);
	    	column.getColumn().setMoveable(true);
			TableColumnSorter cSorter = new TableColumnSorter(tablePeers, column.getColumn()) {
				
				@Override
				protected int doCompare(Viewer v, Object e1, Object e2) {
					Peer p1 = (Peer)e1;
					Peer p2 = (Peer)e2;
					// Complete, Download and Upload sort by the Peer's percentage and rate values;
					// the other columns, Address and Client among them, compare their label texts.
					if (prop.equals("Complete"))
							return p1.getCompleted_percent().compareTo(p2.getCompleted_percent());
					else if (prop.equals("Download"))
						return p1.getDown_rate().compareTo(p2.getDown_rate());
					else if (prop.equals("Upload"))
						return p1.getUp_rate().compareTo(p2.getUp_rate());
					
					ITableLabelProvider lp = (ITableLabelProvider)tablePeers.getLabelProvider();
					String s1 = lp.getColumnText(e1, colIdx);
					String s2 = lp.getColumnText(e2, colIdx);
					
					return (s1.compareTo(s2));
				}
			};
			cSorter.setSorter(cSorter, TableColumnSorter.ASC);
			nextColIdx++;
		}
		tablePeers.setContentProvider(new PeersTableContentProvider());
		tablePeers.setLabelProvider(new PeersTableLabelProvider());
		return main;
	}
	
	private Composite createTrackerTab(Composite parent)
	{
		// Same layout as the files tab: a toolbar row with an arrow button and a popup menu, then
		// a table container that takes the rest of the height.
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new GridLayout(1,true));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);		
		Composite toolbar = new Composite(main, SWT.FILL);
		toolbar.setLayoutData(gd);

		toolbar.setLayout(new RowLayout());
		
		final Menu mnuSetEnabled = new Menu(toolbar.getParent().getShell(), SWT.POP_UP);
		toolbar.addDisposeListener(e -> mnuSetEnabled.dispose());
		// Disabled and Enabled send 0 and 1 to TrackerChangeEnabledCommand, with one execution per
		// selected tracker and the tracker as the trigger; each failure is printed and the loop
		// moves on to the next tracker.
		MenuItem miDisable = new MenuItem(mnuSetEnabled, SWT.NONE);
		miDisable.setText("Disabled"); // 0
		miDisable.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection sel = (IStructuredSelection)tableTracker.getSelection();
				
				if (!sel.isEmpty())
				{
					for (Iterator<Tracker> it = sel.iterator(); it.hasNext(); )
					{
						Tracker t = it.next();
						ICommandService scmd = getSite().getService(ICommandService.class);
						Command cmd = scmd.getCommand(TrackerChangeEnabledCommand.ID);
						Map<String, String> params = new HashMap<String, String>();
						params.put(TrackerChangeEnabledCommand.P_ENABLED, "0");
						ExecutionEvent event = new ExecutionEvent(null, params, t, null);
						try {
							cmd.executeWithChecks(event);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}				
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		MenuItem miEnable = new MenuItem(mnuSetEnabled, SWT.NONE);
		miEnable.setText("Enabled"); // 1
		miEnable.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection sel = (IStructuredSelection)tableTracker.getSelection();
				
				if (!sel.isEmpty())
				{
					for (Iterator<Tracker> it = sel.iterator(); it.hasNext(); )
					{
						Tracker t = it.next();
						ICommandService scmd = getSite().getService(ICommandService.class);
						Command cmd = scmd.getCommand(TrackerChangeEnabledCommand.ID);
						Map<String, String> params = new HashMap<String, String>();
						params.put(TrackerChangeEnabledCommand.P_ENABLED, "1");
						ExecutionEvent event = new ExecutionEvent(null, params, t, null);
						try {
							cmd.executeWithChecks(event);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}				
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Opens the enable popup just below the button, using the same coordinate conversion as
		// the files toolbar.
		final Button cmdSetEnabled = new Button(toolbar, SWT.ARROW | SWT.PUSH);
		cmdSetEnabled.setText("Set Enabled");
		cmdSetEnabled.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!mnuSetEnabled.isVisible())
				{
					Rectangle bounds = cmdSetEnabled.getBounds();
			        Point menuLoc = cmdSetEnabled.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
			        mnuSetEnabled.setLocation(menuLoc.x, menuLoc.y);
			        mnuSetEnabled.setVisible(true);
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		Composite viewerComp = new Composite(main, SWT.BORDER | SWT.FILL);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		viewerComp.setLayoutData(gd);
		
		viewerComp.setLayout(new FillLayout());
		tableTracker = new TableViewer(viewerComp, SWT.FULL_SELECTION | SWT.MULTI);
		tableTracker.getTable().setHeaderVisible(true);
		tableTracker.getTable().setLinesVisible(true);
		
		int nextColIdx = 0;
		for (final String prop : trackerProperties)
		{
			final int colIdx = nextColIdx;
			TableViewerColumn column = new TableViewerColumn(tableTracker, SWT.NONE);
	    	column.getColumn().setText(prop);
	    	column.getColumn().setWidth(100);
	    	column.getColumn().setMoveable(true);

	    	TableColumnSorter cSorter = new TableColumnSorter(tableTracker, column.getColumn()) {
				
				@Override
				protected int doCompare(Viewer v, Object e1, Object e2) {
					// Every tracker column, numeric ones such as Interval included, sorts by its
					// label text at the column's index.
					ITableLabelProvider lp = (ITableLabelProvider)tableTracker.getLabelProvider();
					String s1 = lp.getColumnText(e1, colIdx);
					String s2 = lp.getColumnText(e2, colIdx);
					
					return (s1.compareTo(s2));
				}
			};
			cSorter.setSorter(cSorter, TableColumnSorter.ASC);
			nextColIdx++;
		}
		tableTracker.setContentProvider(new TrackerTableContentProvider());
		tableTracker.setLabelProvider(new TrackerTableLabelProvider());
		// This context menu mirrors the toolbar popup: a Set Enabled cascade with Disabled and
		// Enabled items that send the same values 0 and 1.
		Menu mnuContext = new Menu(tableTracker.getTable().getParent().getShell(), SWT.POP_UP);
		MenuItem itemEnabledMenu = new MenuItem(mnuContext, SWT.CASCADE);
		itemEnabledMenu.setText("Set Enabled");
		Menu mnuContextEnabled = new Menu(tableTracker.getTable().getParent().getShell(), SWT.DROP_DOWN);
		itemEnabledMenu.setMenu(mnuContextEnabled);
		
		MenuItem miContextDisabled = new MenuItem(mnuContextEnabled, SWT.NONE);
		miContextDisabled.setText("Disabled");
		miContextDisabled.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection sel = (IStructuredSelection)tableTracker.getSelection();
				
				if (!sel.isEmpty())
				{
					for (Iterator<Tracker> it = sel.iterator(); it.hasNext(); )
					{
						Tracker t = it.next();
						ICommandService scmd = getSite().getService(ICommandService.class);
						Command cmd = scmd.getCommand(TrackerChangeEnabledCommand.ID);
						Map<String, String> params = new HashMap<String, String>();
						params.put(TrackerChangeEnabledCommand.P_ENABLED, "0");
						ExecutionEvent event = new ExecutionEvent(null, params, t, null);
						try {
							cmd.executeWithChecks(event);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		MenuItem miContextEnabled = new MenuItem(mnuContextEnabled, SWT.NONE);
		miContextEnabled.setText("Enabled");
		miContextEnabled.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection sel = (IStructuredSelection)tableTracker.getSelection();
				
				if (!sel.isEmpty())
				{
					for (Iterator<Tracker> it = sel.iterator(); it.hasNext(); )
					{
						Tracker t = it.next();
						ICommandService scmd = getSite().getService(ICommandService.class);
						Command cmd = scmd.getCommand(TrackerChangeEnabledCommand.ID);
						Map<String, String> params = new HashMap<String, String>();
						params.put(TrackerChangeEnabledCommand.P_ENABLED, "1");
						ExecutionEvent event = new ExecutionEvent(null, params, t, null);
						try {
							cmd.executeWithChecks(event);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// Bound to the table so the menu opens on right-click over the tracker rows.
		tableTracker.getTable().setMenu(mnuContext);
		return main;
	}

	/**
	 * Empty: no widget is given focus when the view is activated.
	 */
	public void setFocus() {
	}
}
