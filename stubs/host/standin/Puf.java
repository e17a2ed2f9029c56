/*
 * Stand-in for the tags' physical unclonable function (a device), shared by the simulated tag and
 * the service stand-in: a tag's 64-byte response is SHA-256 over its own key, the challenge and
 * the 32-byte half's number, so a clone with the same UID and another key answers differently.
 */
package standin;

import java.security.MessageDigest;
import java.util.HexFormat;

public final class Puf {

	public static byte[] response(String key, byte[] challenge) {
		try {
			byte[] out = new byte[64];
			for (int half = 0; half < 2; half++) {
				MessageDigest sha = MessageDigest.getInstance("SHA-256");
				sha.update(key.getBytes("UTF-8"));
				sha.update(challenge);
				sha.update((byte) half);
				System.arraycopy(sha.digest(), 0, out, half * 32, 32);
			}
			return out;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String hex(byte[] bytes) {
		return HexFormat.of().withUpperCase().formatHex(bytes);
	}

	public static byte[] bytes(String hex) {
		return HexFormat.of().parseHex(hex);
	}

	public static byte[] reverse(byte[] bytes) {
		byte[] out = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			out[i] = bytes[bytes.length - 1 - i];
		}
		return out;
	}
}
