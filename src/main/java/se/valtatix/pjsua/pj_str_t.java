/*
 * JNA mapping of pj_str_t, a text pointer plus an explicit length, with helpers to read it as a
 * Java String and to build one from Java memory. alloc copies the string's bytes in the platform
 * default charset into fresh Memory and adds a trailing zero. It can pin that Memory in a static
 * set so it stays reachable after the pj_str_t itself is dropped; free only removes that pin.
 */
package se.valtatix.pjsua;

import com.sun.jna.Memory;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class pj_str_t extends Structure {
	public Pointer ptr;
	public NativeLong slen;

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("ptr", "slen");
	}

	public static class ByReference extends pj_str_t implements Structure.ByReference {
	}

	public static class ByValue extends pj_str_t implements Structure.ByValue {
	}

	public String getString() {
		if (ptr == null || slen == null) {
			return null;
		}
		else if (slen.intValue() == 0) {
			return "";
		}
		// Reads exactly slen bytes, so the native text needs no terminator, and decodes them with
		// the default charset.
		return new String(ptr.getByteArray(0, slen.intValue()));
	}

	private static final Set<Pointer> sMemoryRefs = Collections.synchronizedSet(new HashSet<Pointer>());

	public static pj_str_t alloc(final String s, final boolean hardRef) {
		if (s == null) {
			throw new IllegalArgumentException("Cannot allocate native string from a null-value");
		}
		final pj_str_t pj_s = new pj_str_t();
		final byte[] bytes = s.getBytes();
		pj_s.slen = new NativeLong(bytes.length);
		// For "abc", slen is 3 and 4 bytes are allocated, with the last byte set to zero.
		pj_s.ptr = new Memory(bytes.length + 1 /* This is a zero terminated string as well */);

		pj_s.ptr.write(0, bytes, 0, bytes.length);
		pj_s.ptr.setByte(bytes.length, (byte) 0);
		if (hardRef) {
			sMemoryRefs.add(pj_s.ptr);
		}
		return pj_s;
	}

	public void free() {
		if (ptr != null) {
			sMemoryRefs.remove(ptr);
		}
	}
}
