/*
 * Runs a real rTorrent once for the whole class, with nginx in front so that an /RPC2 URL also
 * reaches it, and drives it through both connection managers that
 * Server.getRTorrentManager().getXmlrpcManager() hands out, as well as through a directly
 * connected SSLXmlrpcManager. The tests check that 64-bit integers and non-ASCII text make the
 * round trip, that faults come back as exceptions, and that a serialized and reloaded Server still
 * works. They also check that a malformed URL is refused and that SCGI.make frames its headers as
 * a netstring, which needs no server.
 */
package de.telrolia.anothertorrent.core.xmlrpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.telrolia.anothertorrent.core.RTorrentProcess;
import de.telrolia.anothertorrent.core.servers.Server;
import de.telrolia.anothertorrent.core.servers.ServerType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.TreeMap;

import org.apache.xmlrpc.XmlRpcException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The two connections, SCGI socket and URL, against a real rTorrent (nginx in front for the URL).
 */
public class ConnectionTest {

	/**
	 * Shared by every test, so values set in rTorrent by one test stay visible to the others until
	 * stop() ends the process.
	 */
	private static RTorrentProcess rtorrent;
	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		rtorrent = new RTorrentProcess();
		// Whatever startNginx returns is the base address; the RPC path is appended here.
		url = rtorrent.startNginx() + "/RPC2";
	}

	@AfterClass
	public static void stop() throws Exception {
		rtorrent.stop();
	}

	@Test
	public void socketCommandSendsAndReadsI8() throws Exception {
		// The socket type takes host and port, here the port the test rTorrent listens on.
		Server server = new Server(ServerType.SOCKET, "socket", "127.0.0.1", rtorrent.port);
		ConnectionManager connection = server.getRTorrentManager().getXmlrpcManager();
		assertTrue(connection instanceof XmlrpcSocketManager);
		// 3000000000 is above Integer.MAX_VALUE (2147483647), so it only comes back intact if both
		// directions carry it as an i8 rather than a 32-bit int.
		connection.sendCommand("pieces.memory.max.set", new Object[] { "", 3000000000L });
		assertEquals(3000000000L, connection.sendCommand("pieces.memory.max", new Object[] { "" }));
	}

	/** The request is UTF-8; its SCGI length counts bytes. */
	@Test(timeout = 10000)
	public void socketCommandKeepsNonAsciiText() throws Exception {
		ConnectionManager connection = new Server(ServerType.SOCKET, "socket", "127.0.0.1", rtorrent.port)
				.getRTorrentManager().getXmlrpcManager();
		// "café ü" is 6 characters but 8 UTF-8 bytes, because é and ü take two each; the timeout
		// turns a hanging read into a failure after 10 seconds.
		assertEquals("café ü", connection.sendCommand("cat", new Object[] { "", "café ü" }));
	}

	@Test
	public void urlCommandSendsAndReadsI8() throws Exception {
		Server server = new Server(ServerType.XMLRPC, "url", url);
		ConnectionManager connection = server.getRTorrentManager().getXmlrpcManager();
		assertTrue(connection instanceof XmlrpcManager);
		// A value different from the socket test's, so the read proves this write arrived and not
		// the earlier one in the shared rTorrent.
		connection.sendCommand("pieces.memory.max.set", new Object[] { "", 4000000000L });
		assertEquals(4000000000L, connection.sendCommand("pieces.memory.max", new Object[] { "" }));
	}

	@Test
	public void sslManagerSendsCommandsToUrl() throws Exception {
		SSLXmlrpcManager manager = new SSLXmlrpcManager();
		manager.connect(url);
		assertTrue(manager.isConnected());
		// No torrent is ever added in this class, so the multicall over the "main" view returns no
		// rows.
		assertEquals(0, ((Object[]) manager.sendCommand("d.multicall2", new Object[] { "", "main", "d.hash=" })).length);
		// Only the shape of the answer is checked: three dot-separated groups of digits.
		assertTrue(((String) manager.sendSimpleCommand("system.client_version")).matches("\\d+\\.\\d+\\.\\d+"));
	}

	@Test
	public void faultOverSocketArrivesAsException() throws Exception {
		ConnectionManager connection = new Server(ServerType.SOCKET, "socket", "127.0.0.1", rtorrent.port)
				.getRTorrentManager().getXmlrpcManager();
		try {
			connection.sendCommand("no.such.method", new Object[] { "" });
			fail("a fault must throw");
		} catch (XmlRpcException e) {
			// The fault code from rTorrent arrives unchanged in the exception's code field.
			assertEquals(-506, e.code);
		}
	}

	/** Each call on its own copy of the server as ServerManager.load() gives it back. */
	@Test
	public void globalStatsThroughServer() throws Exception {
		Server server = new Server(ServerType.SOCKET, "socket", "127.0.0.1", rtorrent.port);
		// Each setter runs on its own fresh copy, so a deserialized Server must be able to send
		// commands by itself.
		reloaded(server).setUploadRateLimit(204800L);
		reloaded(server).setDownloadRateLimit(51200L);
		// The rates are read through yet another copy; they can only match because they are stored
		// in rTorrent, not in the Server object.
		server = reloaded(server);
		server.updateGlobalStats();
		assertEquals(Long.valueOf(204800L), server.getUploadRateLimit());
		assertEquals(Long.valueOf(51200L), server.getDownloadRateLimit());
		// Both rates are 0 because nothing is transferring in this rTorrent.
		assertEquals(Long.valueOf(0L), server.getUpRate());
		assertEquals(Long.valueOf(0L), server.getDownRate());
		assertTrue(server.getClientVersion().matches("\\d+\\.\\d+\\.\\d+"));
		assertTrue(server.getLibVersion().matches("\\d+\\.\\d+\\.\\d+"));
	}

	private static Server reloaded(Server server) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream in try-with-resources flushes it before toByteArray, so the bytes
		// read back are complete.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(server);
		}
		return (Server) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	@Test(expected = XmlRpcException.class)
	public void malformedUrlIsRefusedByServer() throws Exception {
		// The constructor itself throws for a string that is not a URL; no command is sent.
		new Server(ServerType.XMLRPC, "bad", "no url at all");
	}

	@Test
	public void scgiFramesHeadersAsNetstring() {
		// With null headers only the two required ones are written: "CONTENT_LENGTH\0" 15 bytes,
		// "4\0" 2, "SCGI\0" 5 and "1\0" 2 give the 24 before the colon; the comma ends the
		// netstring and the body follows it.
		assertEquals("24:CONTENT_LENGTH\0" + "4\0SCGI\0" + "1\0,<a/>", SCGI.make(null, "<a/>"));
		Map<String, String> headers = new TreeMap<String, String>();
		headers.put("REQUEST_METHOD", "POST");
		// The same 24 bytes plus "REQUEST_METHOD\0" (15) and "POST\0" (5) give 44; extra headers
		// come after the required ones, and an empty body leaves nothing after the comma.
		assertEquals("44:CONTENT_LENGTH\0" + "0\0SCGI\0" + "1\0REQUEST_METHOD\0POST\0,", SCGI.make(headers, ""));
	}
}
