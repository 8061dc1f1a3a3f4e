/*
 * Supplies default values for the plug-in's preference store: five seconds for each of the three
 * view update intervals, and a comma-separated list of two view names to ignore.
 */
package de.telrolia.anothertorrent.gui.preferences;

import de.telrolia.anothertorrent.gui.AnotherTorrentGui;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

   public PreferenceInitializer() {
      super();
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#
    * initializeDefaultPreferences ()
    */
   public void initializeDefaultPreferences() {
      IPreferenceStore store = AnotherTorrentGui.getDefault()
            .getPreferenceStore();
      
      // The defaults are stored as strings, and the integer field editors on the preference page
      // read and check them as whole numbers.
      store.setDefault(PreferenceConstants.P_UPDATE_INTERVAL_LIST_VIEW, "5");
      
      store.setDefault(PreferenceConstants.P_UPDATE_INTERVAL_SERVER_VIEW, "5");
      
      store.setDefault(PreferenceConstants.P_UPDATE_INTERVAL_DETAILS_VIEW, "5");
      
      store.setDefault(PreferenceConstants.P_IGNORE_VIEWS, "default, active");
   }

}
