package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * wrapper for anonymous structure pj_timer_entry
 */
public class pj_timer_entry extends Structure {
	/**
	 * Arbitrary data. The timer management doesn't use this field and doesn't
	 * do anything to the data, everything is application specific.
	 */
	public Pointer user_data;

	/**
	 * Identifier. Applications can put arbitrary value in this identification
	 * to be used when its timer callback is called by the timer management.
	 */
	public int id;

	/**
	 * Timer callback to be called when the timer expires. The timer entry is
	 * passed as argument to this callback.
	 */
	public pj_timer_heap_callback cb;

	/* int32_t */
	public int _timer_id;

	/**
	 * The time interval for the entry to expire.
	 */
	public pj_time_val _timer_value;

	/**
	 * Group lock associated with the entry.
	 */
	public pj_grp_lock_t _grp_lock;

	/**
	 * Order must match native. _timer_value is embedded by value, while cb and _grp_lock are raw
	 * native addresses.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	protected List getFieldOrder() {
		return Arrays.asList("user_data", "id", "cb", "_timer_id", "_timer_value", "_grp_lock");
	}

	public pj_timer_entry() {
	}

	/**
	 * Every argument, including the underscore-prefixed ones, is written to native memory verbatim
	 * when the struct is written.
	 */
	public pj_timer_entry(final Pointer user_data, final int id, final pj_timer_heap_callback cb,
			final int _timer_id, final pj_time_val _timer_value, final pj_grp_lock_t _grp_lock) {
		this.user_data = user_data;
		this.id = id;
		this.cb = cb;
		this._timer_id = _timer_id;
		this._timer_value = _timer_value;
		this._grp_lock = _grp_lock;
	}

	public static class ByReference extends pj_timer_entry implements
			Structure.ByReference {
	}

	public static class ByValue extends pj_timer_entry implements
			Structure.ByValue {
	}
}
