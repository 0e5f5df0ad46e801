/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, and encode and decode
 * wrap the ciphertext in Base64. init derives one secret key and one IV from the same fixed
 * eight-character string and creates a single Cipher. Every encrypt or decrypt call re-initialises
 * that Cipher before use. All calls on one instance share that Cipher and the cipherByte result
 * field.
 */
package com.dratevel.util;

import com.sun.crypto.provider.SunJCE;
import com.sun.org.apache.xml.internal.security.exceptions.Base64DecodingException;
import com.sun.org.apache.xml.internal.security.utils.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DES {
	private String Algorithm = "DES"; 
	private KeyGenerator keygen;
	private SecretKey deskey;
	private Cipher c;
	/**
	 * Holds the result of the most recent encrypt or decrypt call; each call overwrites it.
	 */
	private byte[] cipherByte;
	private IvParameterSpec param;
	public DES(){
		this.init();
	}
	/**
	 * Encrypts a sample string and prints its Base64 form, then Base64-decodes a fixed literal and
	 * prints the result of decrypting it.
	 */
	public static void main(String args[]) throws Base64DecodingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException{
		DES des = new DES();
		String cipherText = Base64.encode(des.createEncryptor("djkfjeirueid"));
		System.out.println(cipherText);
		cipherText = "vfReuYxMcNngoAw2B5c7hw==";
		System.out.println("**"+Base64.decode(cipherText));
		byte[] cipherBytes=Base64.decode(cipherText);
		System.out.println(des.createDecryptor(cipherBytes));
	}
	public void init(){
		// Runs for every new instance; Security.addProvider ignores a provider that is already
		// installed.
		Security.addProvider(new SunJCE());
		String key = "12345678";
		try {
			keygen = KeyGenerator.getInstance(Algorithm);
			// DESKeySpec takes the first 8 bytes of the array, which come from the string in the
			// platform default charset.
			DESKeySpec dks = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			deskey = keyFactory.generateSecret(dks);
		    // The same key bytes serve as the CBC IV, and DES needs an 8-byte IV, so the other
		    // side must use this same key and IV to decrypt.
		    param = new IvParameterSpec(key.getBytes());
			c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		} catch (NoSuchPaddingException ex) {
			ex.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
	}	
	public String encode(String str) throws InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException{
		return Base64.encode(this.createEncryptor(str));
	}
	public String decode(String str) throws Base64DecodingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException{
		return this.createDecryptor(Base64.decode(str));
	}
	public byte[] createEncryptor(String str) throws InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException{
		// Re-initialising before each call restarts CBC chaining from the fixed IV, so equal
		// plaintexts give equal ciphertexts.
		c.init(Cipher.ENCRYPT_MODE, deskey, param);
		// Padding rounds the output up to a whole 8-byte block, so the 12-character sample in main
		// becomes 16 bytes.
		cipherByte = c.doFinal(str.getBytes());
		return cipherByte;
	}
	/**
	 * 
	 * @param buff 已经过Base64解码的密文
	 * @return 解密之后的字符串
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public String createDecryptor(byte[] buff) throws InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException{
		c.init(Cipher.DECRYPT_MODE, deskey, param);
		cipherByte = c.doFinal(buff);
		// The decrypted bytes are turned into text with the platform default charset, matching how
		// createEncryptor read them.
		return new String(cipherByte);
	}

}
