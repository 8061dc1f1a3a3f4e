package de.telrolia.anothertorrent.gui.views;

import de.telrolia.anothertorrent.core.AnotherTorrentCore;
import de.telrolia.anothertorrent.core.servers.Server;
import de.telrolia.anothertorrent.gui.AnotherTorrentGui;
import de.telrolia.anothertorrent.gui.preferences.PreferenceConstants;
import de.telrolia.anothertorrent.gui.util.Util;
import de.telrolia.anothertorrent.gui.views.Providers.OverviewViewContentProvider;
import de.telrolia.anothertorrent.gui.views.Providers.OverviewViewLabelProvider;
import de.telrolia.anothertorrent.gui.views.Providers.TorrentListViewInput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;

/**
 * This view shows an overview for a server.
 * 
 * @see ViewPart
 */
public class OverviewView extends ViewPart {

	/**
	 * Also the view ID passed to showView elsewhere; the server name serves as the secondary ID,
	 * so each server gets its own instance.
	 */
	public static final String ID = "de.telrolia.anothertorrent.gui.views.OverviewView";
	/**
	 * Memento key under which the current server is stored as a hex string of its serialized form.
	 */
	private final static String STATE_SERVER = "STATE_SERVER";

	private TreeViewer viewer = null;

	private Text infoUpRate = null;
	private Text infoDownRate = null;
	private Text infoClientVersion = null;
	private Text infoLibVersion = null;

	private Spinner globalUpRate = null;
	private Spinner globalDownRate = null;

	private Server server = null;

	/**
	 * Self-rescheduling background job: each run fetches server stats, queues a UI refresh and
	 * schedules itself again. Created in createPartControl, so it is null until then.
	 */
	private Job timer = null;

	/**
	 * Disposes all Resources. In this case it removes the background task for
	 * the ServerInfo Update
	 */
	public void dispose() {
		// Cancelling stops the cycle: the job only reschedules from inside its own run, and not
		// when that run was cancelled.
		if (this.timer != null)
			this.timer.cancel();
		super.dispose();
	}

	/**
	 * Saves the State of this class. In this case the current server is saved
	 */
	public void saveState(IMemento memento) {
		super.saveState(memento);
		// The server is Java-serialized and hex-encoded, because a memento stores only strings.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ObjectOutputStream oOut = null;
		try {
			oOut = new ObjectOutputStream(os);
			oOut.writeObject(this.server);
			oOut.flush();
			memento.putString(STATE_SERVER, Util.convertBytesToHex(os.toByteArray()));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				oOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite, org.eclipse
	 * .ui.IMemento)
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// Restores the server before any widgets exist; createPartControl applies it once the
		// viewer and timer are built.
		super.init(site, memento);
		if (memento == null)
			return;

		String state = memento.getString(STATE_SERVER);
		if (state != null) {
			try {
				byte[] stateBytes = Util.convertHexStringToBytes(state);
				ByteArrayInputStream is = new ByteArrayInputStream(stateBytes);
				ObjectInputStream ois = new ObjectInputStream(is);
				// The deserialized copy is used only for its name. The view binds to the instance
				// held by the server manager, so it shares state with the rest of the application.
				// If no server has that name, or none was saved, the view stays without one.
				Server srv = (Server) ois.readObject();
				if (srv != null)
					this.server = AnotherTorrentCore.getDefault()
							.getServerManager().getServerByName(srv.getName());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * This method is called when one wants to set the viewer to a new server
	 * and update all values. Additionally it restarts the background job that
	 * updates the server data in a regular interval.
	 * 
	 * @see TreeViewer#setInput(Object)
	 * @param input
	 */
	public void setInput(Object input) {
		// Requires createPartControl to have run, because viewer and timer are dereferenced. Input
		// that is not a Server is ignored.
		if (input instanceof Server && !this.viewer.getTree().isDisposed()) {
			// Cancel before schedule so the update cycle restarts at once for the new server
			// rather than running a second, parallel cycle.
			this.timer.cancel();
			this.server = (Server) input;
			setPartName(this.server.getName());
			this.viewer.setInput(input);
			this.timer.schedule();
		}
	}

	/**
	 * This method is called by the reoccurring ui-job of the overview view.
	 * Additionally it processes all data it receives from the ui-elements.
	 */
	public void updateServerInfo() {
		// Runs on the UI thread, queued from the timer. Every widget is checked for disposal
		// because the view may close between the job being queued and run.
		if (!this.infoUpRate.isDisposed())
			this.infoUpRate.setText(Util.formatBytes(this.server.getUpRate()));

		if (!this.infoDownRate.isDisposed())
			this.infoDownRate
					.setText(Util.formatBytes(this.server.getDownRate()));

		if (!this.infoClientVersion.isDisposed())
			this.infoClientVersion.setText(this.server.getClientVersion());

		if (!this.infoLibVersion.isDisposed())
			this.infoLibVersion.setText(this.server.getLibVersion());

		if (!this.globalUpRate.isDisposed()) {
			// The spinner's data acts as a pending-edit flag. A Long means the user changed the
			// value since the last cycle, so it is pushed to the server and cleared. Otherwise the
			// spinner is refreshed from the server.
			if (this.globalUpRate.getData() instanceof Long) {
				try {
					this.server.setUploadRateLimit((Long) this.globalUpRate
							.getData());
				} catch (Exception e) {
					IStatus status = new Status(IStatus.ERROR,
							AnotherTorrentGui.PLUGIN_ID,
							"Could not set upload rate", e);
					AnotherTorrentGui.getDefault().getLog().log(status);
					e.printStackTrace();
				}
				// Cleared even if the set failed, so a rejected value is not retried every cycle;
				// the next cycle then shows the server's value again.
				this.globalUpRate.setData(null);
			} else {
				// The server reports bytes per second and the spinner shows KB/s. For example,
				// 204800 / 1024 = 200.
				this.globalUpRate.setSelection(this.server
						.getUploadRateLimit().intValue() / 1024);
				// setSelection fires the modify listener; this is no edit of the user.
				this.globalUpRate.setData(null);
			}
		}

		if (!this.globalDownRate.isDisposed()) {
			if (this.globalDownRate.getData() instanceof Long) {
				try {
					this.server.setDownloadRateLimit((Long) this.globalDownRate
							.getData());
				} catch (Exception e) {
					IStatus status = new Status(IStatus.ERROR,
							AnotherTorrentGui.PLUGIN_ID,
							"Could not set download rate", e);
					AnotherTorrentGui.getDefault().getLog().log(status);
					e.printStackTrace();
				}
				this.globalDownRate.setData(null);
			} else {
				// Same bytes-to-KB/s conversion as the upload spinner. For example, 51200 / 1024 =
				// 50.
				this.globalDownRate.setSelection(this.server
						.getDownloadRateLimit().intValue() / 1024);
				this.globalDownRate.setData(null);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	public void createPartControl(Composite parent) {
		Composite main = new Composite(parent, SWT.SINGLE);
		// Three columns: label, value, spinner. Rows without a spinner widen their value across
		// two columns using gdTwo.
		main.setLayout(new GridLayout(3, false));

		// Create First Line
		GridData gd = new GridData();
		// These settings serve every widget in the first two rows and the labels below; each
		// widget gets its own copy once the tree is added, as a GridData must not be shared.
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = SWT.FILL;
		gd.horizontalAlignment = SWT.FILL;

		Label linfoUpRate = new Label(main, SWT.NONE);
		linfoUpRate.setText("UpRate: ");
		linfoUpRate.setLayoutData(gd);

		this.infoUpRate = new Text(main, SWT.READ_ONLY);
		this.infoUpRate.setLayoutData(gd);

		this.globalUpRate = new Spinner(main, SWT.NONE);
		this.globalUpRate.setLayoutData(gd);
		this.globalUpRate.setToolTipText("Global Upload Rate in KB/s");
		this.globalUpRate.setMinimum(0);
		this.globalUpRate.setMaximum(Integer.MAX_VALUE);
		this.globalUpRate.setIncrement(10);
		this.globalUpRate.setPageIncrement(100);
		this.globalUpRate.setSelection(0);
		this.globalUpRate.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Stores the new limit in bytes per second for the next update cycle to send. For
				// example, 150 KB/s × 1024 = 153600. Text that is no number yet (e.g. empty while
				// typing) stores nothing.
				try {
					OverviewView.this.globalUpRate.setData(Long.valueOf(
							OverviewView.this.globalUpRate.getText()).longValue() * 1024);
				} catch (NumberFormatException ex) {
				}

			}

		});

		// Create Second Line

		Label linfoDownRate = new Label(main, SWT.NONE);
		linfoDownRate.setText("DownRate: ");
		linfoDownRate.setLayoutData(gd);

		this.infoDownRate = new Text(main, SWT.READ_ONLY);
		this.infoDownRate.setLayoutData(gd);

		this.globalDownRate = new Spinner(main, SWT.NONE);
		this.globalDownRate.setToolTipText("Global Download Rate in KB/s");
		this.globalDownRate.setLayoutData(gd);
		this.globalDownRate.setMinimum(0);
		this.globalDownRate.setMaximum(Integer.MAX_VALUE);
		this.globalDownRate.setIncrement(10);
		this.globalDownRate.setPageIncrement(100);
		this.globalDownRate.setSelection(0);
		this.globalDownRate.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Same KB/s-to-bytes conversion as the upload spinner, picked up by the next
				// update cycle.
				try {
					OverviewView.this.globalDownRate.setData(Long.valueOf(
							OverviewView.this.globalDownRate.getText()).longValue() * 1024);
				} catch (NumberFormatException ex) {
				}
			}

		});

		// Create Third Line
		GridData gdTwo = new GridData();
		gdTwo.grabExcessHorizontalSpace = true;
		gdTwo.verticalAlignment = SWT.FILL;
		gdTwo.horizontalAlignment = SWT.FILL;
		// Spans the value and spinner columns, so the version text fills the rest of the row.
		gdTwo.horizontalSpan = 2;

		Label linfoClientVersion = new Label(main, SWT.NONE);
		linfoClientVersion.setText("Client Version: ");
		linfoClientVersion.setLayoutData(gd);

		this.infoClientVersion = new Text(main, SWT.READ_ONLY);
		this.infoClientVersion.setLayoutData(gdTwo);

		// Create Fourth Line
		Label linfoLibVersion = new Label(main, SWT.NONE);
		linfoLibVersion.setText("Lib Version: ");
		linfoLibVersion.setLayoutData(gd);

		this.infoLibVersion = new Text(main, SWT.READ_ONLY);
		this.infoLibVersion.setLayoutData(gdTwo);

		// Create Panel

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.verticalAlignment = SWT.FILL;
		gd.horizontalAlignment = SWT.FILL;
		// The tree spans all three columns and takes the remaining vertical space.
		gd.horizontalSpan = 3;

		this.viewer = new TreeViewer(main, SWT.SINGLE);
		this.viewer.getTree().setLayoutData(gd);
		for (Control c : main.getChildren())
			c.setLayoutData(GridDataFactory.copyData((GridData) c.getLayoutData()));
		this.viewer.setContentProvider(new OverviewViewContentProvider());
		this.viewer.setLabelProvider(new OverviewViewLabelProvider());
		this.viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection sel = (IStructuredSelection) event
							.getSelection();
					// String elements name torrent lists of the current server. The server name is
					// used as the secondary ID, so each server reuses its own TorrentListView.
					if (sel.getFirstElement() instanceof String) {
						String viewName = (String) sel.getFirstElement();
						try {
							// Select Torrent List View and set it to the given
							// selection
							TorrentListView tlv = (TorrentListView) AnotherTorrentGui
									.getDefault()
									.getWorkbench()
									.getActiveWorkbenchWindow()
									.getActivePage()
									.showView(
											TorrentListView.ID,
											OverviewView.this.server.getName(),
											IWorkbenchPage.VIEW_ACTIVATE);
							tlv.setInput(new TorrentListViewInput(
									OverviewView.this.server, viewName));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		// Create background job as timer

		this.timer = new Job("ServerView Update") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask("ServerView Updating Data", IProgressMonitor.UNKNOWN);
					if (OverviewView.this.server != null)
						OverviewView.this.server.updateGlobalStats();
					// Widgets may only be touched on the UI thread, so the stats fetch stays in
					// this job and the widget update goes through a UIJob.
					UIJob updateUI = new UIJob(Display.getDefault(),
							"ServerView Update GUI") {

						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							try {
								monitor.beginTask("ServerView Updating GUI", IProgressMonitor.UNKNOWN);
								updateServerInfo();
								monitor.done();
							} catch (Exception e) {
								e.printStackTrace();
							}
							return Status.OK_STATUS;
						}
					};
					updateUI.setUser(false);
					updateUI.schedule();
					monitor.done();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Rescheduled also after a failed fetch, so the view picks up again once the
				// server answers; a run cancelled by dispose ends the cycle. The preference is in
				// seconds and schedule takes milliseconds. For example, 5 gives 5000.
				if (!monitor.isCanceled())
					OverviewView.this.timer.schedule(AnotherTorrentGui
							.getDefault()
							.getPreferenceStore()
							.getInt(PreferenceConstants.P_UPDATE_INTERVAL_SERVER_VIEW) * 1000);
				return Status.OK_STATUS;
			}

		};
		this.timer.setUser(false);
		// Applies a server restored in init now that the widgets and timer exist.
		if (this.server != null)
			setInput(this.server);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	@Override
	public void setFocus() {
	}
}
