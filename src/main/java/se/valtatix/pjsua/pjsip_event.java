/*
 * Maps a native SIP event for JNA: the list links prev and next, an int type, and body. Body is a
 * union whose members describe a timer, a transaction state change, a sent or received message, a
 * transport error, or four user pointers. A JNA Union shares one block of memory, sized to its
 * largest member, among all its members, so only one member holds meaningful data at a time. JNA
 * fills Structure members of a union only for the active type, so a reader calls body.setType with
 * the member that type calls for, then body.read(), before using that member.
 */
package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Union;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class pjsip_event extends Structure {

	/**
	 * Event description. This structure describes arbitrary information about a
	 * transaction state change.
	 */

	public static class body_union extends Union {

		/**
		 * Holds one pointer to a timer entry; as a ByReference field, JNA follows it when this
		 * struct is read.
		 */
		public static class timer_struct extends Structure {

			/*
			 * This structure describes timer event body.
			 */
			public pj_timer_entry.ByReference entry;

			@Override
			protected List<String> getFieldOrder() {
				return Collections.singletonList("entry");
			}

			public static class ByReference extends timer_struct implements Structure.ByReference {
			}

			public static class ByValue extends timer_struct implements Structure.ByValue {
			}
		}

		/**
		 * Union member; like every member of body, it starts at offset zero.
		 */
		public timer_struct timer;

		/**
		 * Transaction-state body. Its src field is itself a union, so src also needs setType
		 * before its Structure members are read.
		 */
		public static class tsx_state_struct extends Structure {

			/*
			 * This structure describes transaction state changed event body.
			 */

			public static class src_union extends Union {
				/**
				 * The members of src overlap, so rdata, tdata, timer, status and data are
				 * alternative views of the same bytes.
				 */
				public pjsip_rx_data.ByReference rdata;
				public pjsip_tx_data tdata;
				public pj_timer_entry.ByReference timer;
				/* error code when context is NULL */
				public int status;
				/**
				 * Raw Pointer view of the union's leading bytes, never dereferenced by JNA.
				 */
				public Pointer data;

				public static class ByReference extends src_union implements Structure.ByReference {
				}

				public static class ByValue extends src_union implements Structure.ByValue {
				}
			}

			public src_union src;

			/** The transaction. */
			public pjsip_transaction.ByReference tsx;

			/** Previous state. */
			public int prev_state;

			/**
			 * The event type that caused the transaction state to change.
			 */
			public int type;

			/**
			 * The return type is a raw List, but the order still sets the layout: the src union
			 * first, then the transaction pointer and two ints.
			 */
			@Override
			protected List getFieldOrder() {
				return Arrays.asList("src", "tsx", "prev_state", "type");
			}

			public static class ByReference extends tsx_state_struct implements Structure.ByReference {
			}

			public static class ByValue extends tsx_state_struct implements Structure.ByValue {
			}
		}

		public tsx_state_struct tsx_state;

		public static class tx_msg_struct extends Structure {

			/*
			 * This structure describes transmitted message event body.
			 */

			public pjsip_tx_data tdata;

			@Override
			protected List getFieldOrder() {
				return Collections.singletonList("tdata");
			}

			public static class ByReference extends tx_msg_struct implements Structure.ByReference {
			}

			public static class ByValue extends tx_msg_struct implements Structure.ByValue {
			}
		}

		public tx_msg_struct tx_msg;

		public static class tx_error_struct extends Structure {

			/*
			 * This structure describes transport error event body.
			 */
			public pjsip_tx_data tdata;
			/**
			 * Pointer to the transaction, read through only when tx_error is the active member.
			 */
			public pjsip_transaction.ByReference tsx;

			@Override
			protected List getFieldOrder() {
				return Arrays.asList("tdata", "tsx");
			}

			public static class ByReference extends tx_error_struct implements Structure.ByReference {
			}

			public static class ByValue extends tx_error_struct implements Structure.ByValue {
			}
		}

		public tx_error_struct tx_error;

		public static class rx_msg_struct extends Structure {
			/*
			 * This structure describes received message event body.
			 */

			public pjsip_rx_data.ByReference rdata;

			@Override
			protected List getFieldOrder() {
				return Collections.singletonList("rdata");
			}

			public static class ByReference extends rx_msg_struct implements Structure.ByReference {
			}

			public static class ByValue extends rx_msg_struct implements Structure.ByValue {
			}
		}

		public rx_msg_struct rx_msg;

		public static class user_struct extends Structure {

			/**
			 * Four untyped pointers kept as raw addresses; JNA never dereferences them, so their
			 * meaning is up to whoever fills the event.
			 */
			public Pointer user1;
			public Pointer user2;
			public Pointer user3;
			public Pointer user4;

			@Override
			protected List<String> getFieldOrder() {
				return Arrays.asList("user1", "user2", "user3", "user4");
			}

			public static class ByReference extends user_struct implements Structure.ByReference {
			}

			public static class ByValue extends user_struct implements Structure.ByValue {
			}
		}

		public user_struct user;

		public static class ByReference extends body_union implements Structure.ByReference {
		}

		public static class ByValue extends body_union implements Structure.ByValue {
		}
	}

	/**
	 * Previous item in the list.
	 */
	public Pointer prev;
	/**
	 * Next item in the list.
	 */
	public Pointer next;
	/** Event type. */
	public int type;

	/**
	 * Embedded inline after type. The union holds no tag of its own, so its active member must be
	 * chosen before reading.
	 */
	public body_union body;

	/**
	 * The layout is the two links, then type, then body; reordering this list shifts every offset
	 * that follows.
	 */
	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("prev", "next", "type", "body");
	}

	public static class ByReference extends pjsip_event implements Structure.ByReference {
	}

	public static class ByValue extends pjsip_event implements Structure.ByValue {
	}

}
