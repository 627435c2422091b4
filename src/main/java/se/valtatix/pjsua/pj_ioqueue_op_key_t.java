package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * wrapper for anonymous structure pj_ioqueue_op_key_t
 */
public class pj_ioqueue_op_key_t extends Structure {
    /**
     * Internal value for the key. This is initialized by the key registration
     * function.
     */
    public Pointer[] internal__ = new Pointer[32];
    /**
     * A generic descriptor to identify who "owns" this operation. This value is
     * application specific.
     */
    public Pointer activesock_data;
    /**
     * Application specific user data to be associated with this key.
     */
    public Pointer user_data;

    /**
     * Order must match the native layout. internal__ must stay 32 pointers long, because JNA sizes
     * the struct from the array length.
     */
    protected List<String> getFieldOrder() {
        return Arrays.asList("internal__", "activesock_data", "user_data");
    }

    public pj_ioqueue_op_key_t() {
    }

    /**
     * Stores the given array itself, not a copy. A length other than 32 changes the native layout.
     */
    public pj_ioqueue_op_key_t(final Pointer[] internal__, final Pointer activesock_data, final Pointer user_data) {
        this.internal__ = internal__;
        this.activesock_data = activesock_data;
        this.user_data = user_data;
    }
}
