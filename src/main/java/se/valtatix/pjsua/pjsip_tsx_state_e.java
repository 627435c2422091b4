package se.valtatix.pjsua;

/**
 * Transaction state.
 *
 * This enumeration describes the states of a transaction.
 *
 * <br><br>
 *
 * <tt>PJSIP_TSX_STATE_NULL</tt><br>
 * This is the original transaction state before any finite state machine
 * is applied to the transaction. This state is reached when a new
 * transaction has just been created.
 *
 * <br><br>
 *
 * <tt>PJSIP_TSX_STATE_CALLING</tt><br>
 * This is the state of a client INVITE transaction after it sends the 
 * initial INVITE request and is waiting for response. This state is only
 * applicable for INVITE transaction.
 *
 * <br><br>
 *
 * <tt>PJSIP_TSX_STATE_TRYING</tt><br>
 * This is the state of a client non-INVITE transaction after it sends the 
 * initial request and is waiting for response. This state is applicable only
 * for non-INVITE transaction.
 *
 * <br><br>
 *
 * <tt>PJSIP_TSX_STATE_PROCEEDING</tt><br>
 * This is the state of a server INVITE transaction after it sends a 
 * provisional response to initial INVITE request, and before any final
 * response has been sent. This state is only applicable for INVITE 
 * transaction.
 *
 * <br><br>
 *
 * <tt>PJSIP_TSX_STATE_CONFIRMED</tt><br>
 * This is the state of a server INVITE transaction after it sends a 
 * non-2xx final response, and before it receives the ACK response.
 *
 * <br><br>
 *
 * <tt>PJSIP_TSX_STATE_COMPLETED</tt><br>
 * This is the state where a client transaction has received a final 
 * response. This state is reached by client non-INVITE transaction
 * after it receives any final responses, and by client INVITE transaction
 * when it receives non-2xx final response. When a client INVITE transaction
 * receives 2xx response, it will lead the transaction's status to 
 * PJSIP_TSX_STATE_TERMINATED, completely skipping PJSIP_TSX_STATE_COMPLETED
 * state.
 *
 * <br><br>
 *
 * <tt>PJSIP_TSX_STATE_TERMINATED</tt><br>
 * Once an INVITE transaction is confirmed, or when a non-INVITE transaction
 * moves to PJSIP_TSX_STATE_COMPLETED state, it will wait for sometime before
 * it is moved (terminated) and destroyed, to make sure that it absorbs
 * any retransmissions of the messages. During this period, the transaction
 * status remains in PJSIP_TSX_STATE_TERMINATED state.
 *
 * <br><br>
 *
 * <tt>PJSIP_TSX_STATE_DESTROYED</tt><br>
 * A transaction will have status of PJSIP_TSX_STATE_DESTROYED before it
 * is actually destroyed and the resources are released back to the pool.
 * This is a temporary state, and application normally would not see
 * the transaction with this status.
 */
public interface pjsip_tsx_state_e {

    /** Initial state. */
    public static final int PJSIP_TSX_STATE_NULL = 0;
    /** After sending req (UAC). */
    public static final int PJSIP_TSX_STATE_CALLING = 1;
    /** After sending req (non-INV UAC). */
    public static final int PJSIP_TSX_STATE_TRYING = 2;
    /** After sending 1xx (UAS). */
    public static final int PJSIP_TSX_STATE_PROCEEDING = 3;
    /** After sending final response. */
    public static final int PJSIP_TSX_STATE_COMPLETED = 4;
    /** After sending 200 (accepted). */
    public static final int PJSIP_TSX_STATE_CONFIRMED = 5;
    /** Waiting to be destroyed. */
    public static final int PJSIP_TSX_STATE_TERMINATED = 6;
    /** Transaction is destroyed. */
    public static final int PJSIP_TSX_STATE_DESTROYED = 7;
    /** Invalid state. */
    public static final int PJSIP_TSX_STATE_MAX = 8;
}
