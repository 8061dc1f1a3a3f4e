/*
 * Runs a real rTorrent for tests, configured from a fresh temp dir and listening for SCGI on a
 * free local port, with nginx started in front of it only when a test needs an HTTP URL. It also
 * builds one-file torrents by hand and computes their info hash, writing the data into the
 * download dir first so that rTorrent loads them complete. Every started process goes into one
 * list: waitFor() watches the last one added, and stop() ends them all and then deletes the temp
 * dir.
 */
package de.telrolia.anothertorrent.core;

import de.telrolia.anothertorrent.core.rtorrent.RTorrentManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * Test helper: a real rTorrent (Debian's rtorrent) in a fresh temp dir on a free SCGI port, and,
 * on demand, nginx in front of it for the URL case. It also writes small torrents whose data
 * file already lies in the download dir, so they load complete.
 */
public class RTorrentProcess {

	/**
	 * Root of everything the processes write; stop() deletes the whole tree.
	 */
	public final Path dir;
	public final Path downloads;
	/**
	 * SCGI port the manager connects to. peerPort is the single port rTorrent accepts peers on,
	 * which a second instance can dial with add_peer.
	 */
	public final int port;
	public final int peerPort;
	private final List<Process> processes = new ArrayList<Process>();
	private int httpPort = -1;

	public RTorrentProcess() throws Exception {
		dir = Files.createTempDirectory("rtorrent-test");
		downloads = Files.createDirectories(dir.resolve("downloads"));
		Files.createDirectories(dir.resolve("session"));
		Files.createDirectories(dir.resolve("home"));
		port = freePort();
		peerPort = freePort();
		// The fixed peer port and the disabled DHT, peer exchange and UDP trackers keep rTorrent
		// to the local machine. Daemon mode runs it without its terminal interface.
		Files.writeString(dir.resolve("rtorrent.rc"), "session.path.set = " + dir.resolve("session") + "\n"
				+ "directory.default.set = " + downloads + "\n"
				+ "network.scgi.open_port = 127.0.0.1:" + port + "\n"
				+ "network.port_range.set = " + peerPort + "-" + peerPort + "\n"
				+ "network.port_random.set = no\n" + "dht.mode.set = disable\n" + "protocol.pex.set = no\n"
				+ "trackers.use_udp.set = no\n" + "system.daemon.set = true\n");
		// -n skips the user's own rc file, so only the file imported with -o configures it; HOME
		// also points into the temp dir.
		ProcessBuilder pb = new ProcessBuilder("rtorrent", "-n", "-o", "import=" + dir.resolve("rtorrent.rc"));
		pb.environment().put("HOME", dir.resolve("home").toString());
		pb.redirectInput(ProcessBuilder.Redirect.from(new java.io.File("/dev/null")));
		pb.redirectErrorStream(true).redirectOutput(dir.resolve("rtorrent.log").toFile());
		processes.add(pb.start());
		// Must directly follow the add, because waitFor watches the last process in the list.
		waitFor(port, "rtorrent");
	}

	/** nginx serving dir/www and passing /RPC2 to the SCGI port; returns its base URL. */
	public String startNginx() throws Exception {
		httpPort = freePort();
		Path www = Files.createDirectories(dir.resolve("www"));
		Files.createDirectories(dir.resolve("logs"));
		String temp = "";
		for (String kind : new String[] { "client_body", "proxy", "fastcgi", "uwsgi", "scgi" }) {
			// These temp paths go into the temp dir, so nginx writes its temp files there rather
			// than in its default places.
			temp += kind + "_temp_path " + dir.resolve(kind) + ";\n";
		}
		// "daemon off" keeps nginx in the foreground, so the Process handle is nginx itself and
		// destroy() stops it.
		Files.writeString(dir.resolve("nginx.conf"), "daemon off;\nuser root;\npid " + dir.resolve("nginx.pid")
				+ ";\nerror_log " + dir.resolve("logs/error.log") + ";\nevents {}\nhttp {\naccess_log off;\n"
				+ temp + "server {\nlisten 127.0.0.1:" + httpPort + ";\nroot " + www + ";\n"
				+ "location /RPC2 { include /etc/nginx/scgi_params; scgi_pass 127.0.0.1:" + port + "; }\n}\n}\n");
		ProcessBuilder pb = new ProcessBuilder("nginx", "-p", dir.toString(), "-e", dir.resolve("logs/error.log")
				.toString(), "-c", dir.resolve("nginx.conf").toString());
		pb.redirectErrorStream(true).redirectOutput(dir.resolve("nginx.log").toFile());
		processes.add(pb.start());
		waitFor(httpPort, "nginx");
		return "http://127.0.0.1:" + httpPort;
	}

	public Path www() {
		return dir.resolve("www");
	}

	/**
	 * Writes the data file of a one-file torrent into the download dir and returns the torrent's
	 * bytes. Its tracker is a closed port on this machine.
	 */
	public byte[] makeTorrent(String name, int size) throws Exception {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			// A pattern derived from the name: for i = 1 the byte is the low eight bits of
			// name.hashCode() + 31.
			data[i] = (byte) (name.hashCode() + i * 31);
		}
		Files.write(downloads.resolve(name), data);
		return torrentFor(name, data);
	}

	/**
	 * Makes a complete torrent of the given size, adds it by file through the manager, as the
	 * program does, and returns its hash once rTorrent has checked it.
	 */
	public String add(RTorrentManager manager, String name, int size) throws Exception {
		byte[] torrent = makeTorrent(name, size);
		Path file = dir.resolve(name + ".torrent");
		Files.write(file, torrent);
		manager.torrentAddByFileAndStart(file.toFile());
		String hash = hashOf(torrent);
		Object[] target = { hash };
		// rTorrent loads the torrent in the background, so this polls until it is complete and no
		// longer hashing. Numbers come back as Long, hence the comparison with 1L.
		await(name + " loaded", () -> manager.getXmlrpcManager().sendCommand("d.complete", target).equals(1L)
				&& manager.getXmlrpcManager().sendCommand("d.hashing", target).equals(0L));
		return hash;
	}

	public static byte[] torrentFor(String name, byte[] data) throws Exception {
		int pieceLength = 16384;
		ByteArrayOutputStream pieces = new ByteArrayOutputStream();
		// Each piece gets its own SHA-1. For 40000 bytes the loop hashes 16384, 16384 and 7232
		// bytes, giving 60 bytes of piece hashes.
		for (int off = 0; off < data.length; off += pieceLength) {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(data, off, Math.min(pieceLength, data.length - off));
			pieces.write(sha1.digest());
		}
		// TreeMap keeps the keys sorted, as bencoded dictionaries need. In the outer dict "info"
		// sorts last, which hashOf relies on.
		Map<String, Object> info = new TreeMap<String, Object>();
		info.put("length", (long) data.length);
		info.put("name", name);
		info.put("piece length", (long) pieceLength);
		info.put("pieces", pieces.toByteArray());
		Map<String, Object> torrent = new TreeMap<String, Object>();
		torrent.put("announce", "http://127.0.0.1:9/announce");
		// A fixed creation date makes the same data always give the same bytes, and so the same
		// hash.
		torrent.put("creation date", 1700000000L);
		torrent.put("info", info);
		return bencode(torrent);
	}

	/** The upper-case hex SHA-1 of the bencoded info dict, as rTorrent names the torrent. */
	public static String hashOf(byte[] torrent) throws Exception {
		String text = new String(torrent, StandardCharsets.ISO_8859_1);
		// ISO-8859-1 maps each byte to one char, so the index found is also a byte offset. Adding
		// 6 skips "4:info", and the copy stops before the outer dict's closing 'e', since info is
		// its last entry.
		int start = text.indexOf("4:info") + 6;
		byte[] info = java.util.Arrays.copyOfRange(torrent, start, torrent.length - 1);
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(info)) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	private static byte[] bencode(Object value) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (value instanceof Long) {
			// 16384 becomes "i16384e". Strings are counted in UTF-8 bytes, so "name" becomes
			// "4:name".
			out.write(("i" + value + "e").getBytes(StandardCharsets.US_ASCII));
		} else if (value instanceof String || value instanceof byte[]) {
			byte[] bytes = value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8) : (byte[]) value;
			out.write((bytes.length + ":").getBytes(StandardCharsets.US_ASCII));
			out.write(bytes);
		} else {
			out.write('d');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				out.write(bencode(e.getKey()));
				out.write(bencode(e.getValue()));
			}
			out.write('e');
		}
		return out.toByteArray();
	}

	/** Polls until the condition holds, failing after ten seconds; an exception counts as not yet. */
	public static void await(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		Exception last = null;
		while (System.currentTimeMillis() < end) {
			try {
				// An AssertionError from the check is not an Exception, so it ends the wait at
				// once; waitFor uses this when the process has died.
				if (check.holds()) {
					return;
				}
			} catch (Exception e) {
				last = e;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + what, last);
	}

	public interface Check {
		boolean holds() throws Exception;
	}

	public void stop() throws IOException {
		// All processes are signalled first and then awaited, so they shut down side by side. An
		// interrupt ends the wait but keeps the thread's flag set.
		for (Process p : processes) {
			p.destroy();
		}
		for (Process p : processes) {
			try {
				p.waitFor();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		try (Stream<Path> files = Files.walk(dir)) {
			// Reverse order lists children before their parents, so each directory is empty by the
			// time it is deleted.
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	private void waitFor(int tcpPort, String what) throws Exception {
		Process process = processes.get(processes.size() - 1);
		await(what + " on port " + tcpPort + " (" + dir + ")", () -> {
			// A dead process fails the wait at once and shows its log, instead of polling for the
			// full ten seconds.
			if (!process.isAlive()) {
				throw new AssertionError(what + " exited: " + log(what));
			}
			try (Socket s = new Socket("127.0.0.1", tcpPort)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		});
	}

	private String log(String what) throws IOException {
		try (InputStream in = Files.newInputStream(dir.resolve(what + ".log"))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static int freePort() throws IOException {
		// Port 0 lets the system pick an unused port, which is returned after the socket closes.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
