/*
 * Maps a native table of three header operations as JNA callback fields. Each field holds a
 * function pointer, which JNA reads from native memory as a callable proxy or writes from a Java
 * Callback object.
 */
package se.valtatix.pjsua;

import com.sun.jna.Callback;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjsip_hdr_vptr extends Structure {

	public interface shallow_clone_callback extends Callback {
		Pointer apply(pj_pool_t pool, Pointer hdr);
	}

	public interface clone_callback extends Callback {
		Pointer apply(pj_pool_t pool, Pointer hdr);
	}

	public interface print_on_callback extends Callback {
		/**
		 * len is a NativeLong, so its width follows the platform's C long.
		 */
		int apply(Pointer hdr, Pointer buf, NativeLong len);
	}

	/**
	 * The memory order is clone, shallow_clone, print_on, as getFieldOrder lists, even though the
	 * callback interfaces are declared in another order.
	 */
	public clone_callback clone;
	public shallow_clone_callback shallow_clone;
	public print_on_callback print_on;

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("clone", "shallow_clone", "print_on");
	}

	public pjsip_hdr_vptr() {
		super();
	}

	public pjsip_hdr_vptr(clone_callback clone, shallow_clone_callback shallow_clone, print_on_callback print_on) {
		super();
		this.clone = clone;
		this.shallow_clone = shallow_clone;
		this.print_on = print_on;
	}

	public static class ByReference extends pjsip_hdr_vptr implements Structure.ByReference {}

	public static class ByValue extends pjsip_hdr_vptr implements Structure.ByValue {}
}
