/*
 * Drives the views as the workbench would but without one: ConsoleView's controls in a bare shell,
 * and four views each saved to a memento by one instance and initialised from it by another. init
 * receives an IViewSite proxy that answers every call with null.
 */
package de.telrolia.anothertorrent.gui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.part.ViewPart;
import org.junit.Test;

/**
 * The views as the workbench drives them: their controls in a shell, and saveState at one close
 * followed by init at the next start.
 */
public class ViewsTest {

	@Test
	public void clearLogEmptiesTheConsole() {
		Shell shell = new Shell(Display.getDefault());
		try {
			ConsoleView console = new ConsoleView();
			console.createPartControl(shell);
			console.appendServerText("0.9.8");
			Composite main = (Composite) shell.getChildren()[0];
			// The control at index 2 of the console's composite is the one that clears the log; a
			// Selection event acts as the click.
			main.getChildren()[2].notifyListeners(SWT.Selection, new Event());
			// The StyledText at index 0 holds the log and must lose the appended server text.
			assertEquals("", ((StyledText) main.getChildren()[0]).getText());
		} finally {
			shell.dispose();
		}
	}

	/** Views closed before anything was loaded into them come back empty. */
	@Test
	public void viewsSavedWithoutInputRestoreEmpty() throws Exception {
		IViewSite site = (IViewSite) Proxy.newProxyInstance(IViewSite.class.getClassLoader(),
				new Class<?>[] { IViewSite.class }, (proxy, method, args) -> null);
		ViewPart[][] views = { { new OverviewView(), new OverviewView() },
				{ new TorrentListView(), new TorrentListView() },
				{ new TorrentDetailsView(), new TorrentDetailsView() },
				{ new ConsoleView(), new ConsoleView() } };
		for (ViewPart[] closedAndRestored : views) {
			// A fresh memento per pair keeps one view's saved state out of the next.
			XMLMemento memento = XMLMemento.createWriteRoot("view");
			// The first instance plays the view at close, the second the same view at the next
			// start.
			closedAndRestored[0].saveState(memento);
			closedAndRestored[1].init(site, memento);
		}
		// A list view restored from a save made before any input has no m_view.
		assertNull(((TorrentListView) views[1][1]).getM_view());
	}
}
