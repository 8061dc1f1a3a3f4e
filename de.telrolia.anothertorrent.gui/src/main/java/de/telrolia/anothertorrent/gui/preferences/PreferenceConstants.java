package de.telrolia.anothertorrent.gui.preferences;

/**
 * Constants used in the Preference Page. See
 * {@link PreferencePage} and {@link PreferenceInitializer} for more details.
 *
 */
public class PreferenceConstants {  
   /**
    * These keys are shared by PreferencePage and PreferenceInitializer, so renaming one orphans
    * values already stored under the old key.
    */
   public static final String P_UPDATE_INTERVAL_LIST_VIEW = "integerUpdateIntervalListView";  //$NON-NLS-1$
   public static final String P_UPDATE_INTERVAL_SERVER_VIEW = "integerUpdateIntervalServerView";  //$NON-NLS-1$
   public static final String P_UPDATE_INTERVAL_DETAILS_VIEW = "integerUpdateIntervalDetailsView";  //$NON-NLS-1$
   public static final String P_IGNORE_VIEWS = "stringIgnoreViews"; //$NON-NLS-1$
}
