/*
 * Shows the torrents of one rtorrent view on one server in a sortable, filterable table, with
 * toolbar buttons and a context menu that run workbench commands on each selected torrent. A
 * TorrentListViewInput names the server and the view. saveState serializes that input into the
 * memento, and init rebuilds it against the server manager; createPartControl then builds the
 * widgets and passes a restored input to setInput. setInput fetches the View, makes it the viewer
 * input and starts a background Job. That Job updates the View through the rtorrent manager,
 * reschedules itself at the preference interval and queues a UIJob that calls updateGUI. setInput
 * needs createPartControl to have run, since it uses both viewer and timer.
 */
package de.telrolia.anothertorrent.gui.views;

import de.telrolia.anothertorrent.core.AnotherTorrentCore;
import de.telrolia.anothertorrent.core.rtorrent.Torrent;
import de.telrolia.anothertorrent.core.rtorrent.View;
import de.telrolia.anothertorrent.gui.AnotherTorrentGui;
import de.telrolia.anothertorrent.gui.commands.ChangeTorrentPriorityCommand;
import de.telrolia.anothertorrent.gui.commands.DeleteTorrentCommand;
import de.telrolia.anothertorrent.gui.commands.StartTorrentCommand;
import de.telrolia.anothertorrent.gui.commands.StopTorrentCommand;
import de.telrolia.anothertorrent.gui.commands.TorrentRehashCommand;
import de.telrolia.anothertorrent.gui.preferences.PreferenceConstants;
import de.telrolia.anothertorrent.gui.util.Util;
import de.telrolia.anothertorrent.gui.views.Providers.TableColumnSorter;
import de.telrolia.anothertorrent.gui.views.Providers.TorrentDetailsViewInput;
import de.telrolia.anothertorrent.gui.views.Providers.TorrentListViewContentProvider;
import de.telrolia.anothertorrent.gui.views.Providers.TorrentListViewInput;
import de.telrolia.anothertorrent.gui.views.Providers.TorrentListViewLabelProvider;
import de.telrolia.anothertorrent.gui.views.Providers.TorrentListViewPriorityEditingSupport;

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
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;

/**
 * The workbench calls init before createPartControl, and saveState and dispose later in the part's
 * life. That order is what lets a restored input be applied once the widgets exist.
 */
public class TorrentListView extends ViewPart {

    public static final String ID = "de.telrolia.anothertorrent.gui.views.TorrentListView";

    /**
     * Memento key under which saveState stores the serialized input as a string and from which
     * init reads it back.
     */
    private static final String STATE_INPUT = "STATE_INPUT";

    /**
     * The viewer to display the list. 
     */
    private TableViewer viewer = null;
    /**
     * The name filter text field in the toolbar, not a ViewerFilter. Each edit replaces the
     * viewer's filters with one built from its current text.
     */
    private Text viewerFilter = null;

    /**
     * Background poll job, created in createPartControl and null until then, which is why dispose
     * checks it. setInput cancels and reschedules it, and each run schedules the next one itself.
     */
    private Job timer = null;
    /**
     * Delay between polls in milliseconds. The 1000 holds only until createPartControl reads the
     * preference, which is in seconds: a preference of 5 gives 5 * 1000 = 5000 ms.
     */
    private long timerInterval = 1000;
    
    /**
     * The rtorrent View fetched in setInput from the input's server and view name. It is the
     * viewer's input, the object the poll job updates on the server side and the object whose
     * updateGUI the UI refresh calls.
     */
    private View m_view = null;
    /**
     * The input for this view. Used for serialization. 
     */
    private TorrentListViewInput m_input = null;
    
    /**
     * The different names of properties. 
     */
    private static final String[] properties = {"Name", "Status", "Done", "Remain", "Size", "Down", "Up", "Seeded", "Ratio", "Peers", "Priority", "ETA", "Private", "PEX", "Connection type"};

    
    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.ViewPart#dispose()
     */
    @Override
    public void dispose () {
        // The job exists only once createPartControl has run. Cancelling it here ends the
        // self-rescheduling poll loop before the part is torn down.
        if (timer != null) {
            timer.cancel(); 
        }

        super.dispose();
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.ViewPart#saveState(org.eclipse.ui.IMemento)
     */
    @Override
    public void saveState (final IMemento memento) {
        super.saveState(memento);
        
        // The input is written with Java serialization into this byte buffer, and
        // Util.convertBytesToHex turns the bytes into a string for the memento; init reverses both
        // steps. A null m_input is written as a serialized null, which init reads back as no
        // input.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ObjectOutputStream oOut = null;
        try {
            oOut = new ObjectOutputStream(os);
            oOut.writeObject(m_input);
            // Flushing pushes buffered object data into os before its bytes are taken. Without it
            // the stored string could be missing the end of the object.
            oOut.flush();
            memento.putString(STATE_INPUT, Util.convertBytesToHex(os.toByteArray()));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed whether or not writing succeeded; errors from either step
                // are only printed.
                oOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }            
        }
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite, org.eclipse.ui.IMemento)
     */
    @Override
    public void init (final IViewSite site, final IMemento memento) throws PartInitException {
        // With no memento, as for a newly opened view, m_input stays null and createPartControl
        // leaves the table empty until setInput is called from outside.
        super.init(site, memento);
        if (memento == null) {
            return;
        }
        
        String state = memento.getString(STATE_INPUT);
        // A missing key, or a saved state without input or server, leaves m_input null. A decode
        // or deserialization failure is printed and also leaves it null.
        if (state != null) {
            try {
                // Reverses saveState: the memento string goes back to bytes, which Java
                // deserialization turns back into a TorrentListViewInput.
                byte [] bstate = Util.convertHexStringToBytes(state);
                ByteArrayInputStream is = new ByteArrayInputStream(bstate);
                ObjectInputStream ois = new ObjectInputStream(is);
                TorrentListViewInput input = (TorrentListViewInput)ois.readObject();
                // A view saved without input or server restores empty.
                if (input == null || input.getServer() == null) {
                    return;
                }
                // Only the server's name and the view name are kept from the deserialized input.
                // The server object is looked up again by that name in the core's server manager,
                // so the view works with the server the manager returns rather than the
                // deserialized copy.
                input = new TorrentListViewInput(AnotherTorrentCore.getDefault().getServerManager().getServerByName(input.getServer().getName()), input.getViewName());
                this.m_input = input;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Switches the view to a new TorrentListViewInput and restarts polling. Anything that is not a
     * TorrentListViewInput is ignored, as is any call after the table was disposed. It needs
     * viewer and timer, so it must follow createPartControl. Any failure on the way is written to
     * the plugin log and printed, and m_input may already hold the new value by then.
     */
    public void setInput (Object input) {
        if (input instanceof TorrentListViewInput && !this.viewer.getTable().isDisposed()) {
            try {
                this.m_input = (TorrentListViewInput)input;
                // The poll is cancelled before the View is replaced. It is scheduled again only
                // after the viewer holds the new View.
                this.timer.cancel();
                // The tab title joins server name and view name with a dot: a server named home
                // with view main gives View: home.main.
                this.setPartName("View: " + this.m_input.getServer().getName() + "." + this.m_input.getViewName());
                this.m_view = this.m_input.getServer().getRTorrentManager().getView(this.m_input.getViewName());
                this.viewer.setInput(this.m_view);

                // Repack columns
                for (TableColumn tc : this.viewer.getTable().getColumns()) {
                    // Packing after the new input sizes each column to its header and content
                    // instead of the fixed width of 100 set in createPartControl.
                    tc.pack();
                }

                // The first refresh by the job comes one full interval after the input is set.
                this.timer.schedule(this.timerInterval);
            } catch (Exception e) {
                IStatus status = new Status(IStatus.ERROR, AnotherTorrentGui.PLUGIN_ID, "Could not set input on TorrentListView", e);
                AnotherTorrentGui.getDefault().getLog().log(status);
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void createPartControl (Composite parent) {
        // One column with two rows: the toolbar keeps its natural height, while the table area
        // below grabs the remaining vertical space through its own GridData.
        parent.setLayout(new GridLayout(1, true));
        
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        Composite toolbar = new Composite(parent, SWT.SINGLE);
        toolbar.setLayoutData(gd);
        toolbar.setLayout(new RowLayout());
        
        Button cmdDelete = new Button(toolbar, SWT.PUSH);
        cmdDelete.setImage(AnotherTorrentGui.createImage("delete.png"));
        // The image is disposed together with the button. The other buttons and the context menu
        // items with images follow the same pattern.
        cmdDelete.addDisposeListener(e -> cmdDelete.getImage().dispose());
        cmdDelete.setToolTipText("Delete Torrent(s) (not the contents on disk)");
        cmdDelete.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected (SelectionEvent e) {
                // Runs the delete command once per selected torrent, with the torrent as the
                // trigger (the third ExecutionEvent argument) and an empty parameter map. A
                // failure is logged for that torrent and the loop goes on with the next one. An
                // empty selection does nothing.
                IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();
                if (!sel.isEmpty()) {
                    Iterator<Torrent> it = sel.iterator();
                    while (it.hasNext()) {
                        Torrent t = it.next();
                        try {
                            // executeWithChecks runs the command only if it is defined, enabled
                            // and handled, and throws otherwise. That exception lands in the catch
                            // below and is logged.
                            ICommandService scmd = getSite().getService(ICommandService.class);
                            Command cmd = scmd.getCommand(DeleteTorrentCommand.ID);
                            Map<String, String> params = new HashMap<String, String>();
                            ExecutionEvent event = new ExecutionEvent(null, params, t, null);
                            cmd.executeWithChecks(event);
                        } catch (Exception e1) {
                            IStatus status = new Status(IStatus.ERROR, AnotherTorrentGui.PLUGIN_ID, "Could not delete torrent", e1);
                            AnotherTorrentGui.getDefault().getLog().log(status);
                            e1.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void widgetDefaultSelected (final SelectionEvent e) {}
        });
        
        Button cmdStop = new Button(toolbar, SWT.PUSH);
        cmdStop.setImage(AnotherTorrentGui.createImage("stop.png"));
        cmdStop.addDisposeListener(e -> cmdStop.getImage().dispose());
        cmdStop.setToolTipText("Stop Torrent(s)");
        cmdStop.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected (SelectionEvent e) {
                // Same per-torrent loop as Delete, using the stop command.
                IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();
                if (!sel.isEmpty()) {
                    Iterator<Torrent> it = sel.iterator();
                    while (it.hasNext()) {
                        Torrent t = it.next();
                        try {
                            ICommandService scmd = getSite().getService(ICommandService.class);
                            Command cmd = scmd.getCommand(StopTorrentCommand.ID);
                            Map<String, String> params = new HashMap<String, String>();
                            ExecutionEvent event = new ExecutionEvent(null, params, t, null);
                            cmd.executeWithChecks(event);
                        } catch (Exception e1) {
                            IStatus status = new Status(IStatus.ERROR, AnotherTorrentGui.PLUGIN_ID, "Could not stop torrent", e1);
                            AnotherTorrentGui.getDefault().getLog().log(status);
                            e1.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void widgetDefaultSelected (final SelectionEvent e) {}
        });
        
        Button cmdPlay = new Button(toolbar, SWT.PUSH);
        cmdPlay.setImage(AnotherTorrentGui.createImage("control_play_blue.png"));
        cmdPlay.addDisposeListener(e -> cmdPlay.getImage().dispose());
        cmdPlay.setToolTipText("Start Torrent(s)");
        cmdPlay.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected (SelectionEvent e) {
                // Same per-torrent loop as Delete, using the start command.
                IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();
                if (!sel.isEmpty()) {
                    Iterator<Torrent> it = sel.iterator();
                    while (it.hasNext()) {
                        Torrent t = it.next();
                        try {
                            ICommandService scmd = getSite().getService(ICommandService.class);
                            Command cmd = scmd.getCommand(StartTorrentCommand.ID);
                            Map<String, String> params = new HashMap<String, String>();
                            ExecutionEvent event = new ExecutionEvent(null, params, t, null);
                            cmd.executeWithChecks(event);
                        } catch (Exception e1) {
                            IStatus status = new Status(IStatus.ERROR, AnotherTorrentGui.PLUGIN_ID, "Could not start torrent", e1);
                            AnotherTorrentGui.getDefault().getLog().log(status);
                            e1.printStackTrace();
                        }
                    }
                }
            }
            
            @Override
            public void widgetDefaultSelected (final SelectionEvent e) {                
            }        
        });
        
        Button cmdRehash = new Button(toolbar, SWT.PUSH);
        cmdRehash.setImage(AnotherTorrentGui.createImage("arrow_refresh.png"));
        cmdRehash.addDisposeListener(e -> cmdRehash.getImage().dispose());
        cmdRehash.setToolTipText("Rehash Torrent(s)");
        cmdRehash.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected (SelectionEvent e) {
                // Same per-torrent loop as Delete, using the rehash command.
                IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();
                if (!sel.isEmpty()) {
                    Iterator<Torrent> it = sel.iterator();
                    while (it.hasNext()) {
                        Torrent t = it.next();
                        try {
                            ICommandService scmd = getSite().getService(ICommandService.class);
                            Command cmd = scmd.getCommand(TorrentRehashCommand.ID);
                            Map<String, String> params = new HashMap<String, String>();
                            ExecutionEvent event = new ExecutionEvent(null, params, t, null);
                            cmd.executeWithChecks(event);
                        } catch (Exception e1) {
                            IStatus status = new Status(IStatus.ERROR, AnotherTorrentGui.PLUGIN_ID, "Could not rehash torrent", e1);
                            AnotherTorrentGui.getDefault().getLog().log(status);
                            e1.printStackTrace();
                        }
                    }
                }
            }
            
            @Override
            public void widgetDefaultSelected (final SelectionEvent e) {                
            }        
        });
         
        
        // This popup menu is opened by the Set Priority button and placed just below it. It
        // belongs to the shell, so it is disposed with the toolbar.
        final Menu mnuSetPrio = new Menu(toolbar.getParent().getShell(), SWT.POP_UP);
        toolbar.addDisposeListener(e -> mnuSetPrio.dispose());
        MenuItem miOff = new MenuItem(mnuSetPrio, SWT.NONE);
        miOff.setText("Off");
        miOff.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected (SelectionEvent e) {
                // Off sends priority "0" under ChangeTorrentPriorityCommand.P_PRIORITY, once per
                // selected torrent. Unlike the buttons above, the event is built outside the try,
                // and a failure is only printed, not written to the plugin log.
                IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();
                if (!sel.isEmpty()) {
                    Iterator<Torrent> it = sel.iterator();
                    while (it.hasNext()) {
                        Torrent t = it.next();
                        ICommandService scmd = getSite().getService(ICommandService.class);
                        Command cmd = scmd.getCommand(ChangeTorrentPriorityCommand.ID);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put(ChangeTorrentPriorityCommand.P_PRIORITY, "0");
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
            public void widgetDefaultSelected (final SelectionEvent e) {}
        });
        MenuItem miLow = new MenuItem(mnuSetPrio, SWT.NONE);
        miLow.setText("Low");
        miLow.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected (SelectionEvent e) {
                IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();
                if (!sel.isEmpty()) {
                    Iterator<Torrent> it = sel.iterator();
                    while (it.hasNext()) {
                        Torrent t = it.next();
                        ICommandService scmd = getSite().getService(ICommandService.class);
                        Command cmd = scmd.getCommand(ChangeTorrentPriorityCommand.ID);
                        Map<String, String> params = new HashMap<String, String>();
                        // Low maps to "1"; otherwise the same as Off.
                        params.put(ChangeTorrentPriorityCommand.P_PRIORITY, "1");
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
            public void widgetDefaultSelected (final SelectionEvent e) {}
        });
        MenuItem miNormal = new MenuItem(mnuSetPrio, SWT.NONE);
        miNormal.setText("Normal");
        miNormal.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected (SelectionEvent e) {
                IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();
                if (!sel.isEmpty()) {
                    Iterator<Torrent> it = sel.iterator();
                    while (it.hasNext()) {
                        Torrent t = it.next();
                        ICommandService scmd = getSite().getService(ICommandService.class);
                        Command cmd = scmd.getCommand(ChangeTorrentPriorityCommand.ID);
                        Map<String, String> params = new HashMap<String, String>();
                        // Normal maps to "2"; otherwise the same as Off.
                        params.put(ChangeTorrentPriorityCommand.P_PRIORITY, "2");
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
            public void widgetDefaultSelected (final SelectionEvent e) {}
        });
        MenuItem miHigh = new MenuItem(mnuSetPrio, SWT.NONE);
        miHigh.setText("High");
        miHigh.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected (SelectionEvent e) {
                IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();
                if (!sel.isEmpty()) {
                    Iterator<Torrent> it = sel.iterator();
                    while (it.hasNext()) {
                        Torrent t = it.next();
                        ICommandService scmd = getSite().getService(ICommandService.class);
                        Command cmd = scmd.getCommand(ChangeTorrentPriorityCommand.ID);
                        Map<String, String> params = new HashMap<String, String>();
                        // High maps to "3"; otherwise the same as Off.
                        params.put(ChangeTorrentPriorityCommand.P_PRIORITY, "3");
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
            public void widgetDefaultSelected (final SelectionEvent e) {}
        });
        
        // The button itself sets nothing. It only opens mnuSetPrio, and the menu items do the
        // work.
        final Button cmdSetPrio = new Button(toolbar, SWT.PUSH | SWT.DROP_DOWN);
        cmdSetPrio.setText("Set Priority");
        cmdSetPrio.addSelectionListener(new SelectionListener()
        {
            @Override
            public void widgetDefaultSelected (final SelectionEvent e) {}
            
            @Override
            public void widgetSelected (SelectionEvent e)
            {
                // Opening is skipped while the menu is already showing.
                if (!mnuSetPrio.isVisible())
                {
                   Rectangle bounds = cmdSetPrio.getBounds();
                   // The menu goes at the button's bottom-left corner. The bounds are relative to
                   // the toolbar, so toDisplay on the parent converts them to screen coordinates.
                   // Example: bounds x 120, y 4, height 28 give the toolbar point (120, 32), which
                   // is then shifted by the toolbar's position on screen.
                   Point menuLoc = cmdSetPrio.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
                   mnuSetPrio.setLocation(menuLoc.x, menuLoc.y);
                   mnuSetPrio.setVisible(true);
                }
            }
        });
        
        this.viewerFilter = new Text(toolbar, SWT.SINGLE | SWT.BORDER);
        this.viewerFilter.setToolTipText("Filter torrents by name");
        this.viewerFilter.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // Lower-casing both the filter text and each name makes the match
                // case-insensitive. The text is read once per edit and captured by the new filter.
                final String filterText = viewerFilter.getText().toLowerCase();
                ViewerFilter filter = new ViewerFilter() {
                    @Override
                    public boolean select(Viewer viewer, Object parentElement, Object element) {
                        if (element instanceof Torrent) {
                            Torrent t = (Torrent)element;
                            // A torrent is kept when its name contains the text anywhere. With
                            // text ubu, a torrent named Ubuntu ISO passes, since ubuntu iso
                            // contains ubu at index 0. An empty text matches every torrent,
                            // because indexOf of an empty string is 0.
                            if (t.getName().toLowerCase().indexOf(filterText) != -1) {
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            // Row elements that are not Torrent objects are always hidden while a
                            // filter is set.
                            return false;
                        }
                    }
                };
                // setFilters replaces the previous filter rather than adding to it, so only the
                // latest text applies.
                TorrentListView.this.viewer.setFilters(new ViewerFilter[] {filter});
            }
        });
        
        // The current implementation allows resizing and re-ordering of table columns but these changes will not be serialized.
        Composite viewerComp = new Composite(parent, SWT.SINGLE | SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        viewerComp.setLayoutData(gd);
        viewerComp.setLayout(new FillLayout());
        // FULL_SELECTION selects whole rows, and MULTI allows several torrents to be selected for
        // the per-torrent loops.
        viewer = new TableViewer(viewerComp, SWT.FULL_SELECTION | SWT.MULTI);
        // properties supplies both the column property names and, in the loop below, the header
        // texts, in the same order.
        viewer.setColumnProperties(properties);
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);
                
        // Create the columns of the table.
        int i = 0;
        for (final String prop : properties) {
            // colIdx keeps this pass's column position for the sorter's closure, since i goes on
            // changing. Name is column 0 and Priority column 10.
            final int colIdx = i;
            TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
            column.getColumn().setText(prop);
            column.getColumn().setWidth(100);
            column.getColumn().setMoveable(true);
            
            if (prop.equals("Priority")) {
                // Only the Priority column gets cell editing.
                column.setEditingSupport(new TorrentListViewPriorityEditingSupport(viewer));
            }
            
            // Each column gets its own sorter, bound to the viewer and that column. doCompare
            // decides the order of two rows for it.
            TableColumnSorter cSorter = new TableColumnSorter(viewer, column.getColumn()) {
                @Override
                protected int doCompare (final Viewer v, final Object e1, final Object e2) {                                                                    
                    // The casts require every row element to be a Torrent.
                    Torrent t1 = (Torrent)e1;
                    Torrent t2 = (Torrent)e2;
                    
                    // Columns with a matching getter compare those values with their own
                    // compareTo. Every other column, such as Name, Status, Ratio or Peers, falls
                    // through to the text branch at the end.
                    if (prop.equals("Remain")) {
                        return t1.getRemainingBytes().compareTo(t2.getRemainingBytes());
                    }
                    else if (prop.equals("Size")) {
                        return t1.getSize_bytes().compareTo(t2.getSize_bytes());
                    }
                    else if (prop.equals("Down")) {
                        return t1.getDown_rate().compareTo(t2.getDown_rate());
                    }
                    else if (prop.equals("Up")) {
                        return t1.getUp_rate().compareTo(t2.getUp_rate());
                    }
                    else if (prop.equals("Seeded")) {
                        return t1.getUp_total().compareTo(t2.getUp_total());
                    }
                    else if (prop.equals("Done")) {
                        return t1.getDonePercent().compareTo(t2.getDonePercent());
                    }
                    else if (prop.equals("Priority")) {
                        return t1.getPriority().compareTo(t2.getPriority());
                    }
                    else if (prop.equals("ETA")) {
                        return t1.getETA().compareTo(t2.getETA());
                    }
                    else {                    
                        // Falls back to the label provider's text for column colIdx, so the order
                        // follows what the cell shows. Strings are compared with String.compareTo,
                        // which is case-sensitive.
                        ITableLabelProvider lp = (ITableLabelProvider)TorrentListView.this.viewer.getLabelProvider();
                        String s1 = lp.getColumnText(e1, colIdx);
                        String s2 = lp.getColumnText(e2, colIdx);
                        
                        return s1.compareTo(s2);
                    }
                }
            };
            // Starts this column's sorter in ascending order. Each pass of the loop does this for
            // its own column.
            cSorter.setSorter(cSorter, TableColumnSorter.ASC);
            
            i++;
        }
        
        // Finally set the providers.
        viewer.setContentProvider(new TorrentListViewContentProvider());
        // The label provider set here is the one the sorters' text fallback reads through
        // getLabelProvider.
        viewer.setLabelProvider(new TorrentListViewLabelProvider());
        viewer.addDoubleClickListener(new IDoubleClickListener() {        
            @Override
            public void doubleClick (DoubleClickEvent event) {
                // Only the first selected element is opened, and only if it is a Torrent.
                if (event.getSelection() instanceof IStructuredSelection) {
                    IStructuredSelection s = (IStructuredSelection)event.getSelection();
                    if (s.getFirstElement() instanceof Torrent) {
                        Torrent t = (Torrent)s.getFirstElement();
                        try {
                            // The torrent name is the secondary id passed to showView, so each
                            // name gets its own TorrentDetailsView instance. Double-clicking the
                            // same torrent again activates the existing one.
                            TorrentDetailsView tv = (TorrentDetailsView)AnotherTorrentGui.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(TorrentDetailsView.ID, t.getName(), IWorkbenchPage.VIEW_ACTIVATE);
                            // The details input takes its server from m_input, so this needs an
                            // input to have been set. Failures are printed only.
                            tv.setInput(new TorrentDetailsViewInput(m_input.getServer(), t));                        
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }                
            }        
        });
        
        // Context menu for the table rows. Its Start, Stop, Delete and Rehash items repeat the
        // toolbar loops, and Set Priority opens a cascading submenu with the same four values.
        Menu mnuContext = new Menu(viewer.getTable().getParent().getShell(), SWT.POP_UP);
        MenuItem itemStart = new MenuItem(mnuContext, SWT.NONE);
        itemStart.setText("Start Torrent(s)");
        itemStart.setImage(AnotherTorrentGui.createImage("control_play_blue.png"));
        itemStart.addDisposeListener(e -> itemStart.getImage().dispose());
        itemStart.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected (SelectionEvent e) {
                // Same per-torrent loop as the toolbar Start button, logged on failure.
                IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();
                if (!sel.isEmpty()) {
                    Iterator<Torrent> it = sel.iterator();
                    while (it.hasNext()) {
                        Torrent t = it.next();
                        try {
                            ICommandService scmd = getSite().getService(ICommandService.class);
                            Command cmd = scmd.getCommand(StartTorrentCommand.ID);
                            Map<String, String> params = new HashMap<String, String>();
                            ExecutionEvent event = new ExecutionEvent(null, params, t, null);
                            cmd.executeWithChecks(event);
                        } catch (Exception e1) {
                            IStatus status = new Status(IStatus.ERROR, AnotherTorrentGui.PLUGIN_ID, "Could not start torrent", e1);
                            AnotherTorrentGui.getDefault().getLog().log(status);
                            e1.printStackTrace();
                        }
                    }
                }                
            }            
            @Override
            public void widgetDefaultSelected (final SelectionEvent e) {}
            
        });
        
        MenuItem itemStop = new MenuItem(mnuContext, SWT.NONE);
        itemStop.setText("Stop Torrent(s)");
        itemStop.setImage(AnotherTorrentGui.createImage("stop.png"));
        itemStop.addDisposeListener(e -> itemStop.getImage().dispose());
        itemStop.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected (SelectionEvent e) {
                // Same per-torrent loop as the toolbar Stop button.
                IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();
                if (!sel.isEmpty()) {
                    Iterator<Torrent> it = sel.iterator();
                    while (it.hasNext()) {
                        Torrent t = it.next();
                        try {
                            ICommandService scmd = getSite().getService(ICommandService.class);
                            Command cmd = scmd.getCommand(StopTorrentCommand.ID);
                            Map<String, String> params = new HashMap<String, String>();
                            ExecutionEvent event = new ExecutionEvent(null, params, t, null);
                            cmd.executeWithChecks(event);
                        } catch (Exception e1) {
                            IStatus status = new Status(IStatus.ERROR, AnotherTorrentGui.PLUGIN_ID, "Could not stop torrent", e1);
                            AnotherTorrentGui.getDefault().getLog().log(status);
                            e1.printStackTrace();
                        }
                    }
                }                                
            }            
            @Override
            public void widgetDefaultSelected (final SelectionEvent e) {}            
        });
        
        MenuItem itemDelete = new MenuItem(mnuContext, SWT.NONE);
        itemDelete.setText("Delete Torrent(s)");
        itemDelete.setImage(AnotherTorrentGui.createImage("delete.png"));
        itemDelete.addDisposeListener(e -> itemDelete.getImage().dispose());
        itemDelete.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected (SelectionEvent e) {
                // Same per-torrent loop as the toolbar Delete button.
                IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();
                if (!sel.isEmpty()) {
                    Iterator<Torrent> it = sel.iterator();
                    while (it.hasNext()) {
                        Torrent t = it.next();
                        try {
                            ICommandService scmd = getSite().getService(ICommandService.class);
                            Command cmd = scmd.getCommand(DeleteTorrentCommand.ID);
                            Map<String, String> params = new HashMap<String, String>();
                            ExecutionEvent event = new ExecutionEvent(null, params, t, null);
                            cmd.executeWithChecks(event);
                        } catch (Exception e1) {
                            IStatus status = new Status(IStatus.ERROR, AnotherTorrentGui.PLUGIN_ID, "Could not delete torrent", e1);
                            AnotherTorrentGui.getDefault().getLog().log(status);
                            e1.printStackTrace();
                        }
                    }
                }                                
            }            
            @Override
            public void widgetDefaultSelected (final SelectionEvent e) {}            
        });
        
        MenuItem itemRehash = new MenuItem(mnuContext, SWT.NONE);
        itemRehash.setText("Rehash Torrent(s)");
        itemRehash.setImage(AnotherTorrentGui.createImage("arrow_refresh.png"));
        itemRehash.addDisposeListener(e -> itemRehash.getImage().dispose());
        itemRehash.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected (SelectionEvent e) {
                // Same per-torrent loop as the toolbar Rehash button.
                IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();
                if (!sel.isEmpty()) {
                    Iterator<Torrent> it = sel.iterator();
                    while (it.hasNext()) {
                        Torrent t = it.next();
                        try {
                            ICommandService scmd = getSite().getService(ICommandService.class);
                            Command cmd = scmd.getCommand(TorrentRehashCommand.ID);
                            Map<String, String> params = new HashMap<String, String>();
                            ExecutionEvent event = new ExecutionEvent(null, params, t, null);
                            cmd.executeWithChecks(event);
                        } catch (Exception e1) {
                            IStatus status = new Status(IStatus.ERROR, AnotherTorrentGui.PLUGIN_ID, "Could not rehash torrent", e1);
                            AnotherTorrentGui.getDefault().getLog().log(status);
                            e1.printStackTrace();
                        }
                    }
                }
            }            
            @Override
            public void widgetDefaultSelected (final SelectionEvent e) {}            
        });
         
        MenuItem itemPrioMenu = new MenuItem(mnuContext, SWT.CASCADE);
        itemPrioMenu.setText("Set Priority");
        
        // A CASCADE item with a DROP_DOWN menu attached through setMenu forms the submenu.
        Menu mnuContextPrio = new Menu(viewer.getTable().getParent().getShell(), SWT.DROP_DOWN);
        itemPrioMenu.setMenu(mnuContextPrio);
        
        MenuItem miContextPrioOff = new MenuItem(mnuContextPrio, SWT.NONE);
        miContextPrioOff.setText("Off");
        miContextPrioOff.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected (SelectionEvent e) {
                // Same values as the toolbar priority menu: Off is "0", Low "1", Normal "2" and
                // High "3". Failures are printed only.
                IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();
                if (!sel.isEmpty()) {
                    Iterator<Torrent> it = sel.iterator();
                    while (it.hasNext()) {
                        Torrent t = it.next();
                        ICommandService scmd = getSite().getService(ICommandService.class);
                        Command cmd = scmd.getCommand(ChangeTorrentPriorityCommand.ID);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put(ChangeTorrentPriorityCommand.P_PRIORITY, "0");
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
            public void widgetDefaultSelected (final SelectionEvent e) {}
        });
        
        MenuItem miContextPrioLow = new MenuItem(mnuContextPrio, SWT.NONE);
        miContextPrioLow.setText("Low");
        miContextPrioLow.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected (SelectionEvent e) {
                IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();
                if (!sel.isEmpty()) {
                    Iterator<Torrent> it = sel.iterator();
                    while (it.hasNext()) {
                        Torrent t = it.next();
                        ICommandService scmd = getSite().getService(ICommandService.class);
                        Command cmd = scmd.getCommand(ChangeTorrentPriorityCommand.ID);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put(ChangeTorrentPriorityCommand.P_PRIORITY, "1");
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
            public void widgetDefaultSelected (final SelectionEvent e) {}
        });
        
        MenuItem miContextPrioNormal = new MenuItem(mnuContextPrio, SWT.NONE);
        miContextPrioNormal.setText("Normal");
        miContextPrioNormal.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected (SelectionEvent e) {
                IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();
                if (!sel.isEmpty()) {
                    Iterator<Torrent> it = sel.iterator();
                    while (it.hasNext()) {
                        Torrent t = it.next();
                        ICommandService scmd = getSite().getService(ICommandService.class);
                        Command cmd = scmd.getCommand(ChangeTorrentPriorityCommand.ID);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put(ChangeTorrentPriorityCommand.P_PRIORITY, "2");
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
            public void widgetDefaultSelected (final SelectionEvent e) {}
        });
        
        MenuItem miContextPrioHigh = new MenuItem(mnuContextPrio, SWT.NONE);
        miContextPrioHigh.setText("High");
        miContextPrioHigh.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected (SelectionEvent e) {
                IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();
                if (!sel.isEmpty()) {
                    Iterator<Torrent> it = sel.iterator();
                    while (it.hasNext()) {
                        Torrent t = it.next();
                        ICommandService scmd = getSite().getService(ICommandService.class);
                        Command cmd = scmd.getCommand(ChangeTorrentPriorityCommand.ID);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put(ChangeTorrentPriorityCommand.P_PRIORITY, "3");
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
            public void widgetDefaultSelected (final SelectionEvent e) {}
        });
        
        // Attaching the menu to the table makes it open on a right-click over the rows.
        viewer.getTable().setMenu(mnuContext);
                
        // Poll job: each run fetches fresh data off the UI thread, then hands the widget update to
        // a UIJob. It is scheduled only from setInput and from itself, so m_input and m_view are
        // set whenever it runs.
        this.timer = new Job("Updating Data for View...") {
            @Override
            protected IStatus run (IProgressMonitor monitor) {
                try {
                    monitor.beginTask("Updating Data for View: " + m_input.getViewName(), IProgressMonitor.UNKNOWN);
                    try {                        
                        // updateView talks to the server from the job's thread. A failure is
                        // logged and printed, and the run goes on.
                        m_input.getServer().getRTorrentManager().updateView(m_view);
                    } catch (Exception e) {
                        IStatus status = new Status(IStatus.ERROR, AnotherTorrentGui.PLUGIN_ID, "Could not update view", e);
                        AnotherTorrentGui.getDefault().getLog().log(status);
                        e.printStackTrace();
                    }
                    

                    // The interval is read again on every run, so a changed preference takes
                    // effect from the next poll. The value is in seconds: a preference of 3 gives
                    // 3000 ms.
                    TorrentListView.this.timerInterval = AnotherTorrentGui.getDefault().getPreferenceStore().getInt(PreferenceConstants.P_UPDATE_INTERVAL_LIST_VIEW) * 1000;
                    // The job reschedules itself before the UI refresh, and also when updateView
                    // failed, so polling continues after a server error. Cancelling in setInput or
                    // dispose is what stops the loop, also while a run is under way.
                    if (!monitor.isCanceled()) {
                        this.schedule(timerInterval);
                    }

                    // Widgets may be touched only on the display thread, so the table refresh goes
                    // into a UIJob.
                    UIJob ui = new UIJob(Display.getDefault(), "Updating View: " + m_input.getViewName()) {
                        @Override
                        public IStatus runInUIThread (IProgressMonitor monitor) {
                            try {
                                monitor.beginTask("Updating View: " + m_input.getViewName(), IProgressMonitor.UNKNOWN);
                                // The selection is saved before updateGUI and restored with reveal
                                // set to false, so the table keeps the user's rows without
                                // scrolling to them.
                                ISelection sel = viewer.getSelection();
                                TorrentListView.this.m_view.updateGUI();
                                viewer.setSelection(sel, false);
                                monitor.done();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            
                            return Status.OK_STATUS;
                        }
                    };
                    // schedule queues the refresh without waiting, so this run finishes before the
                    // table is redrawn.
                    ui.schedule();

                    monitor.done();
                } catch (Exception e) {
                    e.printStackTrace();  
                }

                return Status.OK_STATUS;
            }
        };
        // The job is not a user job, so the workbench does not open a progress dialog for each
        // poll.
        this.timer.setUser(false);
        // Reading the preference here means the first setInput already schedules with the
        // configured interval rather than the default 1000 ms.
        this.timerInterval = AnotherTorrentGui.getDefault().getPreferenceStore().getInt(PreferenceConstants.P_UPDATE_INTERVAL_LIST_VIEW) * 1000;
        // An input restored by init is applied here, now that viewer and timer both exist.
        if (m_input != null) {
            this.setInput(m_input);            
        }
    }

    @Override
    public void setFocus() {
    
    }

    /**
     * Returns the View currently shown, or null before any input was set.
     */
    public View getM_view () {
        return m_view;
    }
}
