/*
 * JNA union view of pj_timestamp: the same 8 bytes are read either as one 64-bit u64 or as two
 * 32-bit int halves, lo and hi, which overlap it.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;
import com.sun.jna.Union;

import java.util.Arrays;
import java.util.List;

/**
 * wrapper for anonymous union pj_timestamp
 */
public class pj_timestamp extends Union {
	/**
	 * wrapper for anonymous structure for union field u32
	 */
	public static class u32_struct extends Structure {
		public /* long */ int lo;
		/**
		 * The comment says long but the type is a Java int, so each half takes exactly 4 bytes and
		 * values of 2^31 and above read as negative.
		 */
		public /* long */ int hi;

		public u32_struct() {
		}

		protected List<String> getFieldOrder() {
			return Arrays.asList("lo", "hi");
		}

		/**
		 * The arguments come hi first while memory holds lo first, so new u32_struct(1, 2) sets hi
		 * to 1 and lo to 2.
		 */
		public u32_struct(final /* long */ int hi, final /* long */ int lo) {
			this.hi = hi;
			this.lo = lo;
		}

		public static class ByReference extends u32_struct implements Structure.ByReference {
		}

		public static class ByValue extends u32_struct implements Structure.ByValue {
		}
	}

	/**
	 * 32-bit parts.
	 */
	public u32_struct u32;
	/**
	 * 64-bit value.
	 */
	public long u64;

	public pj_timestamp() {
	}

	public pj_timestamp(final u32_struct u32) {
		this.u32 = u32;
		// Choosing u32 makes JNA transfer the two halves. The no-argument constructor leaves no
		// member chosen.
		setType(u32_struct.class);
	}

	public static class ByReference extends pj_timestamp implements Structure.ByReference {
	}

	public static class ByValue extends pj_timestamp implements Structure.ByValue {
	}
}
