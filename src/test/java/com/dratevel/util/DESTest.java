/*
 * Checks that DES round-trips text and rejects input that is not its ciphertext.
 */
package com.dratevel.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class DESTest {

	@Test
	public void encodeThenDecodeGivesTextBack() throws Exception {
		DES des = new DES();
		String secret = des.encode("pa55-word");
		assertNotEquals("pa55-word", secret);
		// A second instance decodes it, so the key does not belong to one instance.
		assertEquals("pa55-word", new DES().decode(secret));
	}

	@Test
	public void decodeOfNoCiphertextThrows() {
		DES des = new DES();
		assertThrows(Exception.class, () -> des.decode("plain text"));
		assertThrows(Exception.class, () -> des.decode("QUJD"));
	}
}
