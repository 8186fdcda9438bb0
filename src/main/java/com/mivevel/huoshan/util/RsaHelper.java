package com.mivevel.huoshan.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaHelper {

	/** 服务器的 RSA 公钥（Base64 的 X.509），系统属性 huoshan.rsa.key，没有默认值 */
	private static final String KEY_PROPERTY = "huoshan.rsa.key";

	public static String encodeBase64(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/** 按公钥长度分段做 RSA（PKCS#1）加密 */
	public static byte[] encryptSegmented(String text) {
		String key = System.getProperty(KEY_PROPERTY);
		if (key == null) {
			throw new IllegalStateException(KEY_PROPERTY + " is not set");
		}
		try {
			RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			int segment = (publicKey.getModulus().bitLength() + 7) / 8 - 11;
			byte[] data = text.getBytes(StandardCharsets.UTF_8);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < data.length; i += segment) {
				byte[] block = cipher.doFinal(data, i, Math.min(segment, data.length - i));
				out.write(block, 0, block.length);
			}
			return out.toByteArray();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
