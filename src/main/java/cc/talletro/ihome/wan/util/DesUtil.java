/*
 * Encrypts and decrypts message lines with a key set once through setKey, which must be called
 * before either direction is used. Encode turns UTF-8 text into Base64 cipher text. Decode trims
 * the line and then reverses that.
 */
package cc.talletro.ihome.wan.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/ECB/PKCS5 加解密，密文用不换行的 Base64 表示，一条消息仍是一行
 */
public class DesUtil {
	private SecretKeySpec key;

	public void setKey(String key) {
		// The UTF-8 bytes of the key text form the key. DES needs at least 8 of them; with fewer,
		// init fails inside crypt.
		this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DES");
	}

	public String Encode(String str) {
		return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, str.getBytes(StandardCharsets.UTF_8)));
	}

	public String Decode(String str) {
		return new String(crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(str.trim())), StandardCharsets.UTF_8);
	}

	private byte[] crypt(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, key);
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			// Crypto failures, such as bad padding on decode, surface as IllegalArgumentException.
			// Invalid Base64 input already throws that type, so callers need to catch only one
			// unchecked exception.
			throw new IllegalArgumentException(e);
		}
	}
}
