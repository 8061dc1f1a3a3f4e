/*
 * Serves as the UI plugin's activator, keeping a static handle to the running instance, and loads
 * SWT images from the bundle's icons/ folder.
 */
package de.telrolia.anothertorrent.gui;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class AnotherTorrentGui extends AbstractUIPlugin {
	
	public static final String PLUGIN_ID = "de.telrolia.anothertorrent.gui";
	
	/**
	 * Set by start and cleared by stop, so getDefault returns null before activation or after
	 * shutdown.
	 */
	private static AnotherTorrentGui plugin;
	private static final String IMAGES_PATH = "icons/";

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;		
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}
	
	public static AnotherTorrentGui getDefault() {
		return plugin;
	}
	
	public static Image createImage(String imagePath) {
		Bundle pluginBundle = Platform.getBundle(PLUGIN_ID);      
	    Path imageFilePath = new Path(IMAGES_PATH + imagePath);
	    // FileLocator.find is tried first; if it finds nothing, Bundle.getResource is asked for
	    // the same relative path.
	    URL imageFileUrl = FileLocator.find(pluginBundle, imageFilePath, null);
	    if(imageFileUrl == null) {
	    	imageFileUrl = pluginBundle.getResource(IMAGES_PATH + imagePath);
	    }
	    // The returned Image is a new SWT resource that the caller must dispose.
	    return ImageDescriptor.createFromURL(imageFileUrl).createImage();
	}

}
