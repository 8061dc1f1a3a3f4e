/*
 * Handler that opens a NewServerWizard in a dialog parented to the active window's shell. open
 * blocks until the wizard closes; its return code is ignored and execute returns null. Enabled and
 * handled never change, so the listener methods keep no listeners.
 */
package de.telrolia.anothertorrent.gui.commands;

import de.telrolia.anothertorrent.gui.wizards.NewServerWizard;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Opens NewServerWizard for a new server; the wizard adds and saves it.
 */
public class AddServerCommand implements IHandler {

	public static final String ID = "de.telrolia.anothertorrent.gui.commands.AddServerCommand";

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				new NewServerWizard());
		// The dialog blocks here until it closes; whether the user pressed Finish or Cancel, this
		// handler has no further work.
		dialog.open();
		return null;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isHandled() {
		return true;
	}

	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {
	}

}
