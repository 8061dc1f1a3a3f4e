package de.telrolia.anothertorrent.gui.views.Providers;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Sorts a table by one column. Clicking the column's header sorts by it; clicking it again flips
 * the direction. Subclasses compare two rows in doCompare.
 */
public abstract class TableColumnSorter extends ViewerComparator {

	/**
	 * The direction is used as a multiplier on doCompare, so these must stay 1 and -1.
	 */
	public static final int ASC = 1;
	public static final int DESC = -1;

	private final TableViewer viewer;
	private final TableColumn column;
	private int direction = ASC;

	public TableColumnSorter(TableViewer viewer, TableColumn column) {
		this.viewer = viewer;
		this.column = column;
		column.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableColumnSorter me = TableColumnSorter.this;
				// Comparing the viewer's comparator with this sorter tells whether this column
				// already sorts the table.
				setSorter(me, me.viewer.getComparator() == me ? -me.direction : ASC);
			}
		});
	}

	/**
	 * Makes the given sorter the viewer's comparator, sorting in the given direction (ASC or DESC).
	 */
	public void setSorter(TableColumnSorter sorter, int direction) {
		sorter.direction = direction;
		sorter.column.getParent().setSortColumn(sorter.column);
		sorter.column.getParent().setSortDirection(direction == ASC ? SWT.UP : SWT.DOWN);
		// If this sorter is already the comparator, only its direction changed, so a refresh
		// re-sorts the rows. Otherwise setComparator installs it.
		if (sorter.viewer.getComparator() == sorter) {
			sorter.viewer.refresh();
		} else {
			sorter.viewer.setComparator(sorter);
		}
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		// Multiplying by -1 reverses the order, so a doCompare result of 3 becomes -3 in DESC.
		return direction * doCompare(viewer, e1, e2);
	}

	protected abstract int doCompare(Viewer viewer, Object e1, Object e2);
}
