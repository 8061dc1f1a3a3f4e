/*
 * Builds the workbench preference page that edits the values PreferenceInitializer sets as
 * defaults. The constructor attaches the plug-in's preference store before the field editors are
 * created, so each editor loads from and saves to that store under its own key. Three integer
 * editors take update intervals in seconds, and one text editor takes the comma-separated list of
 * views to ignore.
 */
package de.telrolia.anothertorrent.gui.preferences;

import de.telrolia.anothertorrent.gui.AnotherTorrentGui;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PreferencePage extends FieldEditorPreferencePage implements
      IWorkbenchPreferencePage {

   public PreferencePage() {
      super(FieldEditorPreferencePage.GRID);
      AnotherTorrentGui plugin = AnotherTorrentGui.getDefault();
      IPreferenceStore preferenceStore = plugin.getPreferenceStore();
      setPreferenceStore(preferenceStore);
      setDescription("anotherTorrent Preferences");
   }

   public void createFieldEditors() {

      IntegerFieldEditor updateIntervalListView = new IntegerFieldEditor(PreferenceConstants.P_UPDATE_INTERVAL_LIST_VIEW, "Update Interval for the Torrent List Views (Seconds): ",getFieldEditorParent());
      // Rejecting an empty entry, together with the range of 1 to Integer.MAX_VALUE, keeps blank,
      // zero and negative intervals out of the store.
      updateIntervalListView.setEmptyStringAllowed(false);
      updateIntervalListView.setValidRange(1, Integer.MAX_VALUE);
      addField(updateIntervalListView);
      
      IntegerFieldEditor updateIntervalServerView = new IntegerFieldEditor(PreferenceConstants.P_UPDATE_INTERVAL_SERVER_VIEW,"Update Interval for the Server Views (Seconds): ", getFieldEditorParent());
      updateIntervalServerView.setEmptyStringAllowed(false);
      updateIntervalServerView.setValidRange(1, Integer.MAX_VALUE);
      addField(updateIntervalServerView);
      
      IntegerFieldEditor updateIntervalDetailsView = new IntegerFieldEditor(PreferenceConstants.P_UPDATE_INTERVAL_DETAILS_VIEW,"Update Interval for the Torrent Details Views (Seconds): ", getFieldEditorParent());
      updateIntervalDetailsView.setEmptyStringAllowed(false);
      updateIntervalDetailsView.setValidRange(1, Integer.MAX_VALUE);
      addField(updateIntervalDetailsView);
      
      // Unlike the interval fields, this entry is not validated, so an empty list can be saved.
      addField(new StringFieldEditor(PreferenceConstants.P_IGNORE_VIEWS, "Ignore the following Views (Comma , seperated): ", getFieldEditorParent()));
   }

   public void init(IWorkbench workbench) {
   }

}
