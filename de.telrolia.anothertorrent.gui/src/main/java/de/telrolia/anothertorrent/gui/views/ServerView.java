/*
 * Shows the servers held by the core server manager in a tree and passes the user's choice on to
 * other parts. Double-clicking a server opens an OverviewView for it. Changing the selection
 * enables or disables the context menu items and notifies registered property listeners. The menu
 * items run workbench commands by id. The constructor stores the instance in a static field, so
 * the static setInput reaches the tree of the instance constructed last. init must run before
 * createPartControl and before any listener is registered, because both depend on the
 * PropertyChangeSupport it creates.
 */
package de.telrolia.anothertorrent.gui.views;

import de.telrolia.anothertorrent.core.AnotherTorrentCore;
import de.telrolia.anothertorrent.core.servers.Server;
import de.telrolia.anothertorrent.gui.AnotherTorrentGui;
import de.telrolia.anothertorrent.gui.commands.AddServerCommand;
import de.telrolia.anothertorrent.gui.commands.DeleteServerCommand;
import de.telrolia.anothertorrent.gui.commands.EditServerCommand;
import de.telrolia.anothertorrent.gui.commands.OpenXmlRpcConsoleCommand;
import de.telrolia.anothertorrent.gui.views.Providers.ServerViewContentProvider;
import de.telrolia.anothertorrent.gui.views.Providers.ServerViewLabelProvider;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.HashMap;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.part.ViewPart;

/**
 * This View is mostly used to select the server the user wants to work onto.
 * Here he can create, edit and remove new Servers. Additionally it provides a
 * XmlRpc console.
 * 
 * @see ViewPart
 * @see PropertyChangeSupport
 * 
 */
public class ServerView extends ViewPart implements Serializable {

	private static final long serialVersionUID = 4618334111119106047L;

	public static final String ID = "de.telrolia.anothertorrent.gui.views.ServerView";

	/**
	 * Property name of the event fired on each selection change. The old value is always null and
	 * the new value is the first selected element, which may be any tree element or null. Because
	 * the old value is null, PropertyChangeSupport delivers the event every time, even when the
	 * same server is selected again.
	 */
	public static final String P_SERVER = "serverChanged";

	public static final String STATE_PROPERTYCHANGESUPPORT = "STATE_PROPERTYCHANGESUPPORT";

	private TreeViewer viewer = null;

	private Menu contextMenu = null;

	private MenuItem itemAddServer = null;
	private MenuItem itemEditServer = null;
	private MenuItem itemRemoveServer = null;
	private MenuItem itemOpenConsole = null;

	private PropertyChangeSupport propertyChangeSupport = null;

	/**
	 * Set by every constructor call and never cleared, so it points at the most recently
	 * constructed instance; null until the first one exists.
	 */
	private static ServerView me = null;

	public ServerView() {
		me = this;
	}

	/**
	 * Sets the TreeViewer to the given Input.
	 * 
	 * @param input
	 */
	public static void setInput(Object input) {
		// Does nothing before an instance exists or before its createPartControl has built the
		// viewer. With several instances, only the last constructed one receives the input.
		if (me != null && me.viewer != null) {
			me.viewer.setInput(input);
		}
	}

	/**
	 * Returns the selection of the viewer. Alias to getSelection() of
	 * TreeViewer
	 * 
	 * @return
	 * @see TreeViewer#getSelection()
	 */
	public IStructuredSelection getViewerSelection() {
		// Precondition: createPartControl has run; before that, viewer is null.
		return (IStructuredSelection) this.viewer.getSelection();
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		// Created here rather than in createPartControl, so listeners added right after init and
		// the selection listener both find it.
		this.propertyChangeSupport = new PropertyChangeSupport(this);
	}

	public void createPartControl(Composite parent) {
		this.viewer = new TreeViewer(parent, SWT.SINGLE);
		this.viewer.setContentProvider(new ServerViewContentProvider());
		this.viewer.setLabelProvider(new ServerViewLabelProvider());
		this.viewer.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				if (event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection sel = (IStructuredSelection) event
							.getSelection();
					if (sel.getFirstElement() instanceof Server) {
						Server srv = (Server) sel.getFirstElement();
						// The server name is used as the secondary view id, so each name gets its
						// own OverviewView. A second double-click on the same server activates the
						// existing view instead of opening another.
						try {
							// Select Overview View and set it to the given
							// selection
							OverviewView ov = (OverviewView) AnotherTorrentGui
									.getDefault()
									.getWorkbench()
									.getActiveWorkbenchWindow()
									.getActivePage()
									.showView(
											OverviewView.ID,
											srv.getName(),
											IWorkbenchPage.VIEW_ACTIVATE);
							// OverviewView.setInput renames the part, rebinds its tree and
							// restarts its periodic update job for this server.
							ov.setInput(srv);
						} catch (PartInitException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		this.viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				// Only the first element counts; the tree was created with SWT.SINGLE. An empty
				// selection has a null first element, which disables the server items and fires
				// the event with null.
				if (event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection sel = (IStructuredSelection) event
							.getSelection();
					// Enable menu items if it is a Server object and disable
					// them if it's not
					if (sel.getFirstElement() instanceof Server) {
						ServerView.this.itemRemoveServer.setEnabled(true);
						ServerView.this.itemOpenConsole.setEnabled(true);
						ServerView.this.itemEditServer.setEnabled(true);
					} else {
						ServerView.this.itemRemoveServer.setEnabled(false);
						ServerView.this.itemOpenConsole.setEnabled(false);
						ServerView.this.itemEditServer.setEnabled(false);
					}
					// Notify Listeners that the server has been changed
					ServerView.this.propertyChangeSupport.firePropertyChange(
							ServerView.P_SERVER, null, sel.getFirstElement());

				}
			}
		});
		// The popup menu is parented to the tree's shell and attached to the tree further down.
		// Add Server stays enabled; the other three items start disabled until a Server is
		// selected.
		this.contextMenu = new Menu(this.viewer.getControl().getShell(),
				SWT.POP_UP);
		this.itemAddServer = new MenuItem(this.contextMenu, SWT.PUSH);
		this.itemAddServer.setText("Add Server");
		this.itemAddServer.setImage(AnotherTorrentGui
				.createImage("server_add.png"));
		this.itemAddServer.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// The command is looked up by its id through the site's command service. The event
				// carries an empty parameter map, no trigger and no application context, so no
				// server is passed with it.
				ICommandService service = getSite()
						.getService(ICommandService.class);
				Command cmd = service
						.getCommand(AddServerCommand.ID);
				ExecutionEvent event = new ExecutionEvent(cmd,
						new HashMap<Object, Object>(), null, null);
				try {
					// executeWithChecks throws if the command is undefined, disabled or has no
					// handler; all such failures are only printed.
					cmd.executeWithChecks(event);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		});
		this.itemEditServer = new MenuItem(this.contextMenu, SWT.PUSH);
		this.itemEditServer.setText("Edit Server");
		this.itemEditServer.setImage(AnotherTorrentGui
				.createImage("server_edit.png"));
		this.itemEditServer.setEnabled(false);
		this.itemEditServer.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// The selection is checked again at click time, so the command runs only while a
				// Server is actually selected, even if an item's enabled state is out of step.
				if (ServerView.this.viewer.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection sel = (IStructuredSelection) ServerView.this.viewer
							.getSelection();
					if (sel.getFirstElement() instanceof Server) {
						ICommandService service = getSite()
								.getService(ICommandService.class);
						Command cmd = service
								.getCommand(EditServerCommand.ID);
						ExecutionEvent event = new ExecutionEvent(cmd,
								new HashMap<Object, Object>(), null, null);
						try {
							cmd.executeWithChecks(event);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			}

		});
		this.itemRemoveServer = new MenuItem(this.contextMenu, SWT.PUSH);
		this.itemRemoveServer.setText("Remove Server");
		this.itemRemoveServer.setImage(AnotherTorrentGui
				.createImage("server_delete.png"));
		this.itemRemoveServer.setEnabled(false);
		this.itemRemoveServer.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// Same guard as for editing: Delete Server runs only with a Server selected.
				if (ServerView.this.viewer.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection sel = (IStructuredSelection) ServerView.this.viewer
							.getSelection();
					if (sel.getFirstElement() instanceof Server) {
						ICommandService service = getSite()
								.getService(ICommandService.class);
						Command cmd = service
								.getCommand(DeleteServerCommand.ID);
						ExecutionEvent event = new ExecutionEvent(cmd,
								new HashMap<Object, Object>(), null, null);
						try {
							cmd.executeWithChecks(event);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			}

		});
		this.itemOpenConsole = new MenuItem(this.contextMenu, SWT.PUSH);
		this.itemOpenConsole.setText("Open XmlRPC Console");
		this.itemOpenConsole.setImage(AnotherTorrentGui
				.createImage("application_xp_terminal.png"));
		this.itemOpenConsole.setEnabled(false);
		this.itemOpenConsole.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// Same guard: the console command runs only with a Server selected.
				if (ServerView.this.viewer.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection sel = (IStructuredSelection) ServerView.this.viewer
							.getSelection();
					if (sel.getFirstElement() instanceof Server) {
						ICommandService service = getSite()
								.getService(ICommandService.class);
						Command cmd = service
								.getCommand(OpenXmlRpcConsoleCommand.ID);
						ExecutionEvent event = new ExecutionEvent(cmd,
								new HashMap<Object, Object>(), null, null);
						try {
							cmd.executeWithChecks(event);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			}

		});
		this.viewer.getControl().setMenu(this.contextMenu);

		// The server manager itself is the tree input; ServerViewContentProvider derives the rows
		// from it.
		this.viewer.setInput(AnotherTorrentCore.getDefault()
				.getServerManager());
	}

	public void setFocus() {
	}

	/**
	 * Adds a PropertyChangeListener to this class
	 * 
	 * @param listener
	 * @see PropertyChangeSupport#addPropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// Precondition: init has run; before that, propertyChangeSupport is null.
		this.propertyChangeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Removes a PropertyChangeListener from this class
	 * 
	 * @param listener
	 * @see PropertyChangeSupport#removePropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		this.propertyChangeSupport.removePropertyChangeListener(listener);
	}

}
