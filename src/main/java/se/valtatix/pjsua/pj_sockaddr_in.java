/*
 * JNA mapping of a native IPv4 socket address: family, port, a nested pj_in_addr and zero padding,
 * in that memory order. sin_port holds a uint16 in a signed short, so ports above 32767 read as
 * negative. The full constructor rejects a padding array of the wrong length.
 */
package se.valtatix.pjsua;

import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pj_sockaddr_in extends Structure {
	/* socket_af */ public short sin_family;
	/* pj_uint16_t */ public short sin_port;
	public pj_in_addr sin_addr;
	/**
	 * The length comes from pjsua.PJ_SOCKADDR_IN_SIN_ZERO_LEN, and the full constructor requires a
	 * supplied array to have this same length.
	 */
	public byte[] sin_zero = new byte[pjsua.PJ_SOCKADDR_IN_SIN_ZERO_LEN];

	public pj_sockaddr_in() {
	}

	/**
	 * On 64-bit macOS, sin_family is placed at offset 1.
	 */
	@Override
	protected int fieldOffset(final String name) {
		if (Platform.isMac() && Native.POINTER_SIZE == 8 && "sin_family".equals(name)) {
			return 1;
		}
		// Any other field, and any other platform, falls back to the offset JNA computed.
		return super.fieldOffset(name);
	}

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("sin_family", "sin_port", "sin_addr", "sin_zero");
	}

	public pj_sockaddr_in(final short sin_family, final short sin_port, final pj_in_addr sin_addr,
			final byte[] sin_zero) {
		this.sin_family = sin_family;
		this.sin_port = sin_port;
		this.sin_addr = sin_addr;
		// The check runs after the other fields are assigned, so a wrong length throws
		// IllegalArgumentException without storing the array.
		if (sin_zero.length != this.sin_zero.length) {
			throw new IllegalArgumentException("Wrong array size !");
		}
		this.sin_zero = sin_zero;
	}

	public static class ByReference extends pj_sockaddr_in implements
			Structure.ByReference {
	}

	public static class ByValue extends pj_sockaddr_in implements
			Structure.ByValue {
	}
}
