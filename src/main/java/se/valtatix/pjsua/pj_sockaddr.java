package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pj_sockaddr extends Structure {
	/**
	 * Opaque storage for a socket address; 28 bytes are reserved to hold any
	 * supported address type.
	 */
	public byte[] __filler = new byte[28];

	/**
	 * The default instance carries a zeroed 28-byte buffer.
	 */
	public pj_sockaddr() {
	}

	protected List<String> getFieldOrder() {
		return Arrays.asList("__filler");
	}

	/**
	 * The array must be exactly 28 bytes. It is stored as given, not copied.
	 */
	public pj_sockaddr(final byte[] filler) {
		if (filler.length != __filler.length) {
			throw new IllegalArgumentException("Wrong array size !");
		}
		__filler = filler;
	}

	public static class ByReference extends pj_sockaddr implements
			Structure.ByReference {
	}

	public static class ByValue extends pj_sockaddr implements
			Structure.ByValue {
	}
}
