package ie.Rennotec.Registration;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encoding of the values the program stores itself (expiry date, user name, password).
 * A null value passes through unchanged.
 */
public class Encrypt
{
	private static final SecretKeySpec key = new SecretKeySpec("PyxisLocalStore1".getBytes(StandardCharsets.UTF_8), "AES");

	public static String encrypt1(String text) throws Exception
	{
		if (text == null)
			return null;
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt1(String text) throws Exception
	{
		if (text == null)
			return null;
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}
}
