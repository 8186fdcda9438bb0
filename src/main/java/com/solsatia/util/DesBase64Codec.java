/*
 * Decodes Base64 text, decrypts it with single DES in ECB mode under the UTF-8 bytes of the app
 * key from WallDataStore, and returns the plaintext read as UTF-8.
 */
package com.solsatia.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** The wall page's task data: Base64 of the DES (ECB, PKCS5 padding) encrypted text, keyed with the app key. */
public class DesBase64Codec
{
	/** urlSafe: the Base64 text uses '-' and '_'; returns "" when the data cannot be read. */
	public static String decode(String data, boolean urlSafe)
	{
		// Any failure lands in the catch and yields an empty string, for example bad Base64, a key
		// shorter than the eight bytes DES needs, or bad padding.
		try
		{
			byte[] bytes = Base64.decode(data, urlSafe ? Base64.URL_SAFE : Base64.DEFAULT);
			DESKeySpec keySpec = new DESKeySpec(WallDataStore.getAppKey().getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
			return new String(cipher.doFinal(bytes), "UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
}
