/*
 * Holds the wizard's localized strings as public static fields, which NLS fills from the messages
 * bundle when the class loads; each field name must match a key in that bundle.
 */
package de.telrolia.anothertorrent.gui.wizards;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "de.telrolia.anothertorrent.gui.wizards.messages"; //$NON-NLS-1$
	public static String NewServerWizard_1;
	public static String NewServerWizard_2;
	public static String NewServerWizardPage_0;
	public static String NewServerWizardPage_1;
	public static String NewServerWizardPage_2;
	public static String NewServerWizardPage_4;
	public static String NewServerWizardPage_5;
	static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, so the class is only used through its static fields.
     */
    private Messages() {
    }

}
