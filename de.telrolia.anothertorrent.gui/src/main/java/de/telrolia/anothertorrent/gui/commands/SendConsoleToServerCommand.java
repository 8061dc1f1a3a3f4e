package de.telrolia.anothertorrent.gui.commands;

import de.telrolia.anothertorrent.core.AnotherTorrentCore;
import de.telrolia.anothertorrent.core.servers.Server;
import de.telrolia.anothertorrent.gui.AnotherTorrentGui;
import de.telrolia.anothertorrent.gui.views.ConsoleView;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SendConsoleToServerCommand implements IHandler {
	/**
	 * The ID of this command
	 */
	public static final String ID = "de.telrolia.anothertorrent.gui.commands.SendConsoleToServerCommand"; //$NON-NLS-1$	

	
	/**
	 * The ID of the server parameter
	 */
	public static final String P_SERVER = "serverParameter"; //$NON-NLS-1$
	/**
	 * The ID of the command parameter
	 */
	public static final String P_COMMAND = "commandParameter"; //$NON-NLS-1$	

	

	
	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#addHandlerListener(org.eclipse.core.commands.IHandlerListener)
	 */
	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
		//we don't support changes of our enabled state, so we do nothing
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#dispose()
	 */
	@Override
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The handler only acts when the ConsoleView itself is the trigger, since the result is
		// written back to it.
		if (event.getTrigger() instanceof ConsoleView) {
			// The first comma-separated token is the command and the rest are its parameters. For
			// example, "cmd, a, b" sends "cmd" with {"a", "b"}. A parameter can therefore never
			// contain a comma.
			String rawCmds[] = event.getParameter(P_COMMAND).split(",");
			String serverName = event.getParameter(P_SERVER);
			/**
			 * Here we fetch the server from our server manager for the server name given
			 */
			Server server = AnotherTorrentCore.getDefault().getServerManager().getServerByName(serverName);
			String cmd = rawCmds[0].trim();
			/**
			 * we create a string array containing all the parameters, skipping the first one
			 * from our rawCmds array
			 */
			String params[] = new String[rawCmds.length-1];
			for (int i=1; i < rawCmds.length; i++) {
				params[i-1] = rawCmds[i].trim();
			};
			Object result = null;
			//send the xml rpc command
			try {
				// If no server has the given name, server is null. The resulting exception is
				// caught below, leaving result null.
				result = server.getRTorrentManager().getXmlrpcManager().sendCommand(cmd, params);
			} catch (Exception e) {
				IStatus status = new Status(IStatus.ERROR, AnotherTorrentGui.PLUGIN_ID, "Error executing command", e);
				AnotherTorrentGui.getDefault().getLog().log(status);
				e.printStackTrace();
			}
			/**
			 * we walk this object array to print our result to the user. We have special formatting
			 * for arrays.
			 */
			// A failed call still reaches this line with a null result, which prints as a tab and
			// a newline.
			String retval = walkArray(result, 0);
			((ConsoleView) event.getTrigger()).appendServerText(retval);
			
	
		}
		
		return null;
	}

	/**
	 * This method formats down an array of objects. arrays call this method recursively so that we will
	 * get a nicely formatted output.
	 * @param obj object that we should format down
	 * @param level level of recursion
	 * @return our formatted text
	 */
	private String walkArray(Object obj, int level) {
		// Only Object[] is expanded. Any other value, including lists or primitive arrays, prints
		// through toString. For example, {"a", {"b"}} gives "[", "\t\ta", "\t[", "\t\t\tb", "\t]",
		// "]" on separate lines. Leaf values sit one tab deeper than their enclosing brackets.
		String retval = "";
		String tabs = "";
		for (int i=0; i<level; i++) {
			tabs+="\t";
		}
		if (obj instanceof Object[]) {
			retval += tabs + "[\n";
			for (Object o: (Object[]) obj) {
				retval += walkArray(o, level + 1);
			}
			retval += tabs + "]\n";
		} else {
			if (obj != null) {
				retval += tabs + "\t" + obj.toString() + "\n";
			} else {
				retval += tabs + "\t" + "\n";
			}
		}
		return retval;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#isHandled()
	 */
	@Override
	public boolean isHandled() {
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#removeHandlerListener(org.eclipse.core.commands.IHandlerListener)
	 */
	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {
		
	}
	
}
