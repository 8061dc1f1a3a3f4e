package de.telrolia.anothertorrent.core.servers;

import de.telrolia.anothertorrent.core.AnotherTorrentCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A class to [de-]serialize a settings object.
 */
public class ServerManager implements Serializable {

	private static final long serialVersionUID = 6185253140373523795L;

	private final static String FILENAME = "ServerManager.serialized";

	private ArrayList<Server> servers = null;

	/**
	 * Instantiates a new config.
	 */
	public ServerManager() {
		servers = new ArrayList<Server>();
	}

	/**
	 * Adds a {@link Server}.
	 * 
	 * @param server
	 *            the server
	 */
	public void addServer(Server server) {
		servers.add(server);
	}

	/**
	 * Remove a {@link Server}.
	 * 
	 * @param server
	 *            the server
	 */
	public void removeServer(Server server) {
		servers.remove(server);
	}

	/**
	 * Gets a list of all {@link Server}s.
	 * 
	 * @return the server
	 */
	public ArrayList<Server> getServers() {
		return servers;
	}

	/**
	 * Retrieves a server by name.
	 * 
	 * @param serverName
	 *            the name
	 * @return the server by name
	 */
	public Server getServerByName(String serverName) {
		for (Server s : servers) {
			// The first server whose name matches is returned; names are not checked for
			// uniqueness when added, so later duplicates are never found here.
			if (s.getName().equals(serverName)) {
				return s;
			}
		}
		// Returns null when no name matches; callers must check for it.
		return null;
	}

	/**
	 * Checks to see if a server exists by name
	 * 
	 * @param serverName
	 *            the name
	 * @return the boolean
	 */
	public boolean serverExists(String serverName) {
		for (Server s : servers) {
			if (s.getName().equals(serverName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Deserialize the object from serialized file.
	 * 
	 * @return the config
	 */
	public static ServerManager load() {
		// Read the object from serialized file
		String fileName = AnotherTorrentCore.getDefault().getStateLocation() + "/" + FILENAME;
		// A missing file skips reading and falls through to a new, empty manager.
		if (new File(fileName).exists()) {
			FileInputStream fIn = null;
			ObjectInputStream oIn = null;
			try {
				fIn = new FileInputStream(fileName);
				oIn = new ObjectInputStream(fIn);

				// The inner finally block still closes both streams after this return.
				return (ServerManager) oIn.readObject();
			} catch (IOException e) {
				// Read and class errors are only printed, and an empty manager is returned, so a
				// broken file is replaced by an empty list on the next save().
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (oIn != null) {
						oIn.close();
					}
					if (fIn != null) {
						fIn.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// If something went wrong we do another servermanager
		return new ServerManager();
	}

	/**
	 * Serialize object Save the object to serialized file.
	 */
	public void save() {

		FileOutputStream fOut = null;
		ObjectOutputStream oOut = null;
		try {
			// The stream overwrites any existing file; an error partway through can leave it
			// truncated, and load() then falls back to an empty manager.
			fOut = new FileOutputStream(AnotherTorrentCore.getDefault().getStateLocation() + "/" + FILENAME);
			oOut = new ObjectOutputStream(fOut);
			// Every Server in the list is written too; their transient manager and stats are not
			// saved.
			oOut.writeObject(this);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (oOut != null) {
					// Flushing before close keeps buffered object data from being lost.
					oOut.flush();
					oOut.close();
				}
				if (fOut != null) {
					fOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
