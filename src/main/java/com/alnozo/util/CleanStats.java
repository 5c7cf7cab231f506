/*
 * Reads two cleanup counters kept in SharedPreferences as encoded ciphertext and turns them back
 * into longs. encryptString and decryptString are a matching pair: CipherUtil applies a fixed key
 * to the bytes, and Encoder converts the result to and from text. Stored values must have been
 * written with encryptString to read back.
 */
package com.alnozo.util;

import android.content.SharedPreferences;

public class CleanStats {
	

	

	/**
	 * Both encryptString and decryptString use this string for their key bytes, so both directions
	 * share one key.
	 */
	private static String encrypt_key = "ENCRYPTION_KEY";

	public static long getCleanedToday(SharedPreferences preference){
		long result =0 ;
		try{
			// A missing preference, an undecodable value or a non-numeric plaintext all fall back
			// to 0.
			result = Long.parseLong(decryptString(preference.getString( "cleaned_today", "") ));
		}catch(Exception ex){
		}
		return result;
	}
	public static long getCleanedTotal(SharedPreferences preference){
		long result =0 ;
		try{
			result = Long.parseLong(decryptString(preference.getString( "cleaned_total", "") ));
		}catch(Exception ex){
		}
		return result;
	}

	
	public static String encryptString(String string) {
		byte [] source = string.getBytes();
		byte [] key = encrypt_key.getBytes();
		byte [] encrypt = CipherUtil.encrypt(source, key);
		String encode = Encoder.getEncoder().encode(encrypt);
		return encode;
	}

	public static String decryptString(String string) {

		byte[] source = Encoder.getDecoder().decode(string);
		byte [] key = encrypt_key.getBytes();
		byte [] decrypted = CipherUtil.decrypt(source, key);
		String decoded = new String(decrypted);
		return decoded;
	}

}
