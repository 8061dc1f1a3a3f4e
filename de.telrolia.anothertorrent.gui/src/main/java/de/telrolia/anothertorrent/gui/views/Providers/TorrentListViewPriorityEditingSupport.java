/*
 * Lets the priority cell of the torrent table be edited through a combo box, and sends the choice
 * to the server by running ChangeTorrentPriorityCommand directly. The combo's selected index is
 * used as the priority number in both directions.
 */
package de.telrolia.anothertorrent.gui.views.Providers;

import de.telrolia.anothertorrent.core.rtorrent.Torrent;
import de.telrolia.anothertorrent.gui.commands.ChangeTorrentPriorityCommand;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;

public class TorrentListViewPriorityEditingSupport extends EditingSupport {

    private CellEditor editor;

    public TorrentListViewPriorityEditingSupport(ColumnViewer viewer) {
        super(viewer);
        // The viewer must be a TableViewer, since the combo is created on its table; the items
        // off, low, normal and high occupy indexes 0 to 3.
        this.editor = new ComboBoxCellEditor(((TableViewer) viewer).getTable(), new String[] { "off", "low",
                "normal", "high" });
    }

    @Override
    protected boolean canEdit(Object element) {
        return true;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }

    @Override
    protected Object getValue(Object element) {
        Torrent t = (Torrent) element;
        // ComboBoxCellEditor expects an Integer index, so a priority of 2 selects normal.
        return Integer.valueOf(t.getPriority().intValue());
    }

    @Override
    protected void setValue(Object element, Object value) {
        Torrent t = (Torrent) element;
        Long val = Long.valueOf(((Integer) value).intValue());
        ChangeTorrentPriorityCommand cmd = new ChangeTorrentPriorityCommand();
        Map<String, String> params = new HashMap<String, String>();
        params.put(ChangeTorrentPriorityCommand.P_PRIORITY, val.toString());
        // The event is built by hand with no command and no application context. The torrent is
        // passed as its trigger and the priority as a string parameter, for example "3" for high.
        ExecutionEvent event = new ExecutionEvent(null, params, t, null);
        try {
            cmd.execute(event);
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

}
