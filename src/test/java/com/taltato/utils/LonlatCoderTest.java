/*
 * Checks that LonlatCoder round-trips positions: a longitude and latitude encoded by encodeLonlat
 * and decoded by decodeLonlat come back within 1e-6 degrees, for a central point and a far-east
 * one.
 */
package com.taltato.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LonlatCoderTest {
	@Test
	public void encodedPositionDecodesToTheSamePlace() {
		String ll = LonlatCoder.encodeLonlat(116.397128, 39.916527);
		double[] lonlat = LonlatCoder.decodeLonlat(ll);
		assertEquals(116.397128, lonlat[0], 1e-6);
		assertEquals(39.916527, lonlat[1], 1e-6);
		// far east, where the longitude part is six characters long
		lonlat = LonlatCoder.decodeLonlat(LonlatCoder.encodeLonlat(134.28, 48.36));
		assertEquals(134.28, lonlat[0], 1e-6);
		assertEquals(48.36, lonlat[1], 1e-6);
	}
}
