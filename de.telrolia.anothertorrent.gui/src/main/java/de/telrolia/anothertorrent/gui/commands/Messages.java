/*
 * Binds each public static String field to the key of the same name in the package's messages
 * bundle, through NLS, when the class loads.
 */
package de.telrolia.anothertorrent.gui.commands;

import org.eclipse.osgi.util.NLS;

/**
 * Messages for this package
 *
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.telrolia.anothertorrent.gui.commands.messages"; //$NON-NLS-1$
	public static String ShowAboutPage_0;
	public static String ShowAboutPage_1;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
