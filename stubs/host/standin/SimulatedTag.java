/*
 * Stand-in for an NFC tag (a device): page memory of 4-byte pages, read 16 bytes at a time with
 * 0x30 and written 4 bytes at a time with 0xA2, and a PUF. An 8-byte challenge written at
 * 0xD0-0xD1 makes the tag's response (standin.Puf, keyed with the tag's own key) readable at 0xC0
 * 16 bytes at a time; each continue command 00 08 00 00 written at 0xD3 moves to the next 16.
 * Handed to the app as a real android.nfc.Tag whose service is this object.
 */
package standin;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.Arrays;
import java.nio.charset.StandardCharsets;

public final class SimulatedTag extends INfcTag.Default {

	private static final byte[] CONTINUE = {0x00, 0x08, 0x00, 0x00};

	private final byte[] memory = new byte[256 * 4];
	private final String key;
	private int block;

	private SimulatedTag(byte[] uid, String key, String text) {
		this.key = key;
		System.arraycopy(uid, 0, memory, 0, Math.min(uid.length, 8));
		memory[9] = 0x07; // internal byte
		memory[12] = (byte) 0xE1; // NDEF capability container
		byte[] info = text.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(info, 0, memory, 16, Math.min(info.length, 48));
		memory[0x13 * 4 + 3] = (byte) 0x80; // reader authentication off
		for (int i = 0; i < 48; i++) {
			memory[0x14 * 4 + i] = (byte) (uid[i % uid.length] ^ i ^ 0x5A); // encrypted database
		}
	}

	/**
	 * A tag with the UID (hex), PUF key and text in its user pages; with {@code ultralight} its techs
	 * are NFC-A and MIFARE Ultralight, else NFC-A only.
	 */
	public static Tag create(String uidHex, String key, String text, boolean ultralight) {
		byte[] uid = Puf.bytes(uidHex);
		Bundle nfcA = new Bundle();
		nfcA.putShort(NfcA.EXTRA_SAK, (short) 0);
		nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[] {0x44, 0x00});
		int[] techs = ultralight ? new int[] {TagTechnology.NFC_A, TagTechnology.MIFARE_ULTRALIGHT} : new int[] {TagTechnology.NFC_A};
		Bundle[] extras = ultralight ? new Bundle[] {nfcA, new Bundle()} : new Bundle[] {nfcA};
		return new Tag(uid, techs, extras, 1, 1L, new SimulatedTag(uid, key, text));
	}

	@Override
	public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
		int page = data[1] & 0xFF;
		if (data[0] == 0x30) {
			byte[] out;
			if (page == 0xC0) {
				out = Arrays.copyOfRange(Puf.response(key, Arrays.copyOfRange(memory, 0xD0 * 4, 0xD2 * 4)), block * 16, block * 16 + 16);
			} else {
				out = new byte[16];
				for (int i = 0; i < 16; i++) {
					out[i] = memory[(page * 4 + i) % memory.length];
				}
			}
			return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, out);
		}
		if (data[0] == (byte) 0xA2 && data.length == 6) {
			System.arraycopy(data, 2, memory, page * 4, 4);
			if (page == 0xD1) {
				block = 0;
			} else if (page == 0xD3 && Arrays.equals(Arrays.copyOfRange(data, 2, 6), CONTINUE)) {
				block = (block + 1) % 4;
			}
			return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[] {0x0A});
		}
		return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
	}

	@Override
	public boolean isTagUpToDate(long cookie) {
		return true;
	}

	@Override
	public int connect(int handle, int technology) {
		return 0;
	}

	@Override
	public int reconnect(int handle) {
		return 0;
	}

	/**
	 * Always true, so the tag is never lost mid-exchange, unlike a real tag taken out of the
	 * field.
	 */
	@Override
	public boolean isPresent(int handle) {
		return true;
	}

	@Override
	public int getMaxTransceiveLength(int technology) {
		return 253;
	}
}
