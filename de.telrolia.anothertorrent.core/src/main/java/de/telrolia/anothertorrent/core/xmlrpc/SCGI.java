package de.telrolia.anothertorrent.core.xmlrpc;

import java.util.Map;

/**
 * Frames a request for an SCGI server: a netstring holding the headers, then the body.
 */
public class SCGI {

	/**
	 * CONTENT_LENGTH and SCGI come first, as the protocol demands, then the given headers
	 * (null means none). The body is counted one char per byte.
	 */
	public static String make(Map<?, ?> headers, String body) {
		StringBuilder header = new StringBuilder();
		// body.length() counts chars. The prefix is right only while each char stands for one
		// byte.
		header.append("CONTENT_LENGTH\0").append(body.length()).append('\0');
		header.append("SCGI\0").append("1\0");
		if (headers != null) {
			for (Map.Entry<?, ?> entry : headers.entrySet()) {
				header.append(entry.getKey()).append('\0').append(entry.getValue()).append('\0');
			}
		}
		// A netstring is the length of the header block, a colon, the block and a comma. With body
		// "xy" and no headers the block is CONTENT_LENGTH, NUL, 2, NUL, SCGI, NUL, 1, NUL, which
		// is 24 chars, so the result is "24:" + block + ",xy".
		return header.length() + ":" + header + "," + body;
	}
}
