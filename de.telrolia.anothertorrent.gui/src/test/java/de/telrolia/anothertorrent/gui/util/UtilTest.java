/*
 * Checks Util's text helpers: byte sizes, durations and yes/no flags as the columns show them,
 * plus the round trip between byte arrays and lowercase hex, including zero, the largest long and
 * malformed hex.
 */
package de.telrolia.anothertorrent.gui.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.Test;

/**
 * The formatting rules behind the list, details and overview columns, and the hex form in which
 * the views keep their state.
 */
public class UtilTest {

	@Test
	public void bytes() {
		// With the US locale the decimal separator is a period, giving "1.5 KB" rather than "1,5
		// KB".
		Locale.setDefault(Locale.US);
		// Zero bytes shows as an empty cell, not "0 B".
		assertEquals("", Util.formatBytes(0L));
		assertEquals("1023 B", Util.formatBytes(1023L));
		// 1536 / 1024 = 1.5.
		assertEquals("1.5 KB", Util.formatBytes(1536L));
		assertEquals("1 MB", Util.formatBytes(1048576L));
	}

	@Test
	public void seconds() {
		assertEquals("", Util.formatSeconds(0L));
		assertEquals("infinite", Util.formatSeconds(Long.MAX_VALUE));
		// Exactly 60 still shows in seconds; only 90 below switches to minutes.
		assertEquals("60 s", Util.formatSeconds(60L));
		// 90 / 60 = 1.5 shows as "1 m", so durations drop the fraction that byte sizes keep.
		assertEquals("1 m", Util.formatSeconds(90L));
		assertEquals("2 h", Util.formatSeconds(7200L));
		assertEquals("2 d", Util.formatSeconds(172800L));
	}

	@Test
	public void booleans() {
		assertEquals("No", Util.formatBoolean(0L));
		// A value other than 1, here 2, still reads Yes.
		assertEquals("Yes", Util.formatBoolean(2L));
	}

	@Test
	public void hexRoundTrip() {
		byte[] bytes = { 0, 15, -1, 127, -128 };
		// Each byte becomes two lowercase digits in two's complement, so -1 is ff and -128 is 80.
		assertEquals("000fff7f80", Util.convertBytesToHex(bytes));
		assertArrayEquals(bytes, Util.convertHexStringToBytes("000fff7f80"));
		// An odd number of digits yields null, as does an empty string below.
		assertNull(Util.convertHexStringToBytes("abc"));
		assertNull(Util.convertHexStringToBytes(""));
	}
}
