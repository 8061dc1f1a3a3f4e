package de.telrolia.anothertorrent.core;

import de.telrolia.anothertorrent.core.servers.ServerManager;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the core bundle. It hands out the one ServerManager, loaded from the bundle's
 * state location on first use.
 */
public class AnotherTorrentCore extends Plugin {

	public static final String PLUGIN_ID = "de.telrolia.anothertorrent.core";

	private static AnotherTorrentCore plugin;

	private ServerManager serverManager = null;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop(), so getDefault() returns null outside the start/stop window.
		plugin = null;
		super.stop(context);
	}

	public static AnotherTorrentCore getDefault() {
		return plugin;
	}

	/**
	 * The lock makes concurrent first calls run ServerManager.load() once; every later call
	 * returns the same instance.
	 */
	public synchronized ServerManager getServerManager() {
		if (serverManager == null) {
			serverManager = ServerManager.load();
		}
		return serverManager;
	}
}
