/*
 * JNA mapping of pj_stun_auth_cred: an int type followed by a union holding either a static
 * credential or a dynamic one. The static credential is realm, username, data type, data and
 * nonce, with each string embedded as a pj_str_t by value. The dynamic one is a user_data pointer
 * plus four native callback slots. Each one-argument union constructor stores its member and calls
 * setType so JNA transfers that member. type is set independently of which union member is active.
 */
package se.valtatix.pjsua;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Union;

import java.util.Arrays;
import java.util.List;

/**
 * wrapper for anonymous structure pj_stun_auth_cred
 */
public class pj_stun_auth_cred extends Structure {
    public /* int */int type;

    /**
     * wrapper for anonymous union data_union
     */
    public static class data_union extends Union {
        public static class static_cred_struct extends Structure {
            /**
             * Each pj_str_t here is embedded inline, so this struct holds the pointer and length
             * themselves rather than a pointer to a pj_str_t.
             */
            public pj_str_t realm;
            public pj_str_t username;
            public /* int */int data_type;
            /**
             * This is the data. If data_type is zero (plain password) the data
             * will contain the plaintext password, otherwise data contains the
             * value of:
             *
             * MD5(username ":" realm ":" password)
             */
            public pj_str_t data;
            /**
             * If specified, use this nonce and do not challenge the request with 401
             * (Unauthorized). Otherwise, send 401 response.
             */
            public pj_str_t nonce;

            public static_cred_struct() {
            }

            protected List<String> getFieldOrder() {
                // The order must match the native declaration, because JNA lays the fields out
                // exactly in this sequence.
                return Arrays.asList("realm", "username", "data_type", "data", "nonce");
            }

            /**
             * The fields are only assigned here. Nothing reaches native memory until JNA writes
             * the structure, for example when it is passed to a native call or write() is called.
             */
            public static_cred_struct(final pj_str_t realm, final pj_str_t username, final /* int */int data_type,
                    final pj_str_t data, final pj_str_t nonce) {
                this.realm = realm;
                this.username = username;
                this.data_type = data_type;
                this.data = data;
                this.nonce = nonce;
            }

            public static class ByReference extends static_cred_struct implements Structure.ByReference {
            }

            public static class ByValue extends static_cred_struct implements Structure.ByValue {
            }
        }

        public static class dyn_cred_struct extends Structure {
            /**
             * JNA transfers only this address, never the data behind it.
             */
            public Pointer user_data;
            /**
             * Each callback field is written as a native function pointer. JNA keeps the native
             * stub usable only while the Java callback object stays strongly reachable, so the
             * caller must hold the instance elsewhere as well.
             */
            public static interface get_auth_callback extends Callback {
                public int apply(final Pointer user_data, final pj_pool_t pool,
                        final pj_str_t realm, final pj_str_t nonce);
            }
            public get_auth_callback get_auth;
            public static interface get_cred_callback extends Callback {
                public int apply(final Pointer msg, final Pointer user_data, final pj_pool_t pool,
                        final pj_str_t realm, final pj_str_t username, final pj_str_t nonce, final int data_type,
                        final pj_str_t data);
            }

            public get_cred_callback get_cred;
            public static interface get_password_callback extends Callback {
                public int apply(final Pointer msg, final Pointer user_data, final pj_str_t realm,
                        final pj_str_t username, final pj_pool_t pool, final int data_type, final pj_str_t data);
            }

            public get_password_callback get_password;
            public static interface verify_nonce_callback extends Callback {
                public int apply(final Pointer msg, final Pointer user_data, final pj_str_t realm,
                        final pj_str_t username, final pj_str_t nonce);
            }

            public verify_nonce_callback verify_nonce;

            public dyn_cred_struct() {
            }

            protected List<String> getFieldOrder() {
                // The callbacks occupy consecutive pointer-sized slots in this order, after
                // user_data. Reordering this list shifts every slot the native side reads.
                return Arrays.asList("user_data", "get_auth", "get_cred", "get_password", "verify_nonce");
            }

            /**
             * This constructor leaves verify_nonce null, which JNA writes as a null function
             * pointer.
             */
            public dyn_cred_struct(final Pointer user_data,
                    final get_auth_callback get_auth, final get_cred_callback get_cred, final get_password_callback get_password) {
                this.user_data = user_data;
                this.get_auth = get_auth;
                this.get_cred = get_cred;
                this.get_password = get_password;
            }

            public static interface pj_bool_t_callback extends Callback {
                public int apply(final Pointer msg, final Pointer user_data, final pj_str_t realm,
                        final pj_str_t username, final pj_str_t nonce);
            }

            public static class ByReference extends dyn_cred_struct implements Structure.ByReference {
            }

            public static class ByValue extends dyn_cred_struct implements Structure.ByValue {
            }
        }

        /**
         * Both members overlap at offset zero, and the union's native size is that of the larger
         * member.
         */
        public static_cred_struct static_cred;
        public dyn_cred_struct dyn_cred;

        /**
         * No member is chosen here, so JNA has no active member to read or write until setType is
         * called.
         */
        public data_union() {
        }

        public data_union(final dyn_cred_struct dyn_cred) {
            this.dyn_cred = dyn_cred;
            // Calling setType after the assignment makes dyn_cred the member JNA transfers.
            // Without it, this field's contents would not be selected for writing.
            setType(dyn_cred_struct.class);
        }

        public data_union(final static_cred_struct static_cred) {
            this.static_cred = static_cred;
            // Same pattern for the static credential: the stored member becomes the active one.
            setType(static_cred_struct.class);
        }

        public static class ByReference extends data_union implements Structure.ByReference {
        }

        public static class ByValue extends data_union implements Structure.ByValue {
        }
    }

    /**
     * Embedded inline directly after type, not referenced through a pointer.
     */
    public data_union data;

    public pj_stun_auth_cred() {
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList("type", "data");
    }

    /**
     * The union passed in keeps whichever active member it was given when it was built.
     */
    public pj_stun_auth_cred(final /* int */int type, final data_union data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Variant for places where native code expects a pointer to the struct; ByValue passes or
     * embeds a copy.
     */
    public static class ByReference extends pj_stun_auth_cred implements Structure.ByReference {
    }

    public static class ByValue extends pj_stun_auth_cred implements Structure.ByValue {
    }
}
