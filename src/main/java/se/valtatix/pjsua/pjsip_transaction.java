package se.valtatix.pjsua;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Mirror of the native transaction. A write copies every Java field over native memory, including
 * the lock, timer and pointer members, so write only after a read has filled them all.
 */
public class pjsip_transaction extends Structure {

    /**
     * Pool used by this transaction.
     */
    public pj_pool_t pool;

    /**
     * Module data fo transaction or transaction user.
     */
    public pjsip_module tsx_user;
	
    /**
     * Endpoint instance.
     */
    public pjsip_endpoint endpt;

    /**
     * If the value is non-zero, then the transaction is shutting down.
     * When the transaction is shutting down, no more event, state change,
     * or transmission attempt will be done.
     */
    public int terminating;

	// Group lock of the transaction.
    public pj_grp_lock_t grp_lock;

    /**
     * Mutex for the transaction. Application is allowed to lock all objects
     * in any order, but internally pj_transaction_lock() must ensure that
     * we don't lock any other objects after the transaction, to avoid
     * deadlock.
     */
    public pj_mutex_t mutex_b;

    /**
     * A string with format: "tsx%p" (e.g: tsx0x7ffdbc0 ), which is used
     * as the transaction's name in pool and logging messages.
     */
    public byte[] obj_name = new byte[pjsua.PJ_MAX_OBJ_NAME];

    /**
     * Transaction role (UAC or UAS)
     */
    public int role;

    /**
     * The original request that initiated this transaction.
     */
    public pjsip_method method;
 
    public int cseq;

    /**
     * Transaction key. This transaction key may change if a provisional
     * response is received, since To tag may be added and branch parameter
     * in Via header may be changed.
     */
    public pj_str_t transaction_key;

    /**
     * Cached hash table value of the transaction_key, to speed up
     * transaction lookup operation.
     */
    public int hashed_key;

    /**
     * Branch parameter of the transaction.
     */
    public pj_str_t branch;


    /************************************************************************/
    //
    // STATUS
    //
    /**
     * Last received/sent status code.
     */
    public int status_code;
    
    /**
     * Last received/sent status text.
     */
    public pj_str_t status_text;    

    /**
     * Current transaction state, according to RFC 3261 Section 17.1.2 .
     */
    public int state;
    
    //* Flag to indicate whether 200 response (and so ACK request) to INVITE
    //* can be handled with this transaction. In the UAC side, this is set
    //* after sending ACK request. In the UAS side, this is set after sending
    //* 2xx response.
    public int handle_200resp;
    
    //* Log this transaction and all the messages.
    public int tracing;
	
    //* State handler.
    public interface state_handler_callback extends Callback {
        public int apply(pjsip_transaction tsx, pjsip_event e);

    };
    /**
     * Stored as a function pointer. The Java implementation must stay referenced for as long as
     * native code may call it.
     */
    public state_handler_callback state_handler;

    //* TRANSPORT 
    //* Last transport where the request was sent.
    public pjsip_transport transport;
    //* Set to true if destination requires reliability.
    public int is_reliable;
	
    //* Transport destination information. 
    public pj_sockaddr addr;
    public int addr_len;
    public pjsip_response_addr res_addr;
    public int transport_flag;
    //* Last error has occured. 
	public int transport_err;
	
    //* Transport selector.
    public pjsip_tpselector tp_sel;
	
    //* Pending transmission.
    public pjsip_tx_data pending_tx;
		//* Transport state specific data.
    public Pointer tp_st_key;
		//* Saved pointer to last sent request
    public pjsip_tx_data last_tx;
	
    //* Timers
		//* Retransmit count. 
    public int retransmit_count;
		
    /**
     * Both timers are embedded by value, so their full size lies between retransmit_count and
     * mod_data.
     */
    public pj_timer_entry retransmit_timer;
    public pj_timer_entry timeout_timer;
    //* Module specific data.
    public Pointer[] mod_data = new Pointer[pjsua.PJSIP_MAX_MODULE];
    public static class ByReference extends pjsip_transaction implements Structure.ByReference {};
    public static class ByValue extends pjsip_transaction implements Structure.ByValue {};

    @Override
    /**
     * Define the order of the fields in the structure.
     */
    protected List getFieldOrder() {
        // Thirty-four names in native order. obj_name and mod_data are inline arrays of 32
        // entries, and those lengths are part of the layout.
        return Arrays.asList("pool", "tsx_user", "endpt", "terminating", "grp_lock", "mutex_b", "obj_name", "role",
                "method", "cseq", "transaction_key", "hashed_key", "branch", "status_code", "status_text", "state",
                "handle_200resp", "tracing", "state_handler", "transport", "is_reliable", "addr", "addr_len",
                "res_addr", "transport_flag", "transport_err", "tp_sel", "pending_tx", "tp_st_key", "last_tx",
                "retransmit_count", "retransmit_timer", "timeout_timer", "mod_data");
    }

    /**
     * Parameters follow getFieldOrder. The obj_name and mod_data arrays passed in should keep 32
     * entries each.
     */
    public pjsip_transaction(pj_pool_t pool, pjsip_module tsx_user, pjsip_endpoint endpt, int terminating, pj_grp_lock_t grp_lock, pj_mutex_t mutex_b, byte[] obj_name, int role, pjsip_method method, int cseq, pj_str_t transaction_key, int hashed_key, pj_str_t branch, int status_code, pj_str_t status_text, int state, int handle_200resp, int tracing, pjsip_transaction.state_handler_callback state_handler, pjsip_transport transport, int is_reliable, pj_sockaddr addr, int addr_len, pjsip_response_addr res_addr, int transport_flag, int transport_err, pjsip_tpselector tp_sel, pjsip_tx_data pending_tx, Pointer tp_st_key, pjsip_tx_data last_tx, int retransmit_count, pj_timer_entry retransmit_timer, pj_timer_entry timeout_timer, Pointer[] mod_data) {
        super();
        this.pool = pool;
        this.tsx_user = tsx_user;
        this.endpt = endpt;
        this.terminating = terminating;
        this.grp_lock = grp_lock;
        this.mutex_b = mutex_b;
        this.obj_name = obj_name;
        this.role = role;
        this.method = method;
        this.cseq = cseq;
        this.transaction_key = transaction_key;
        this.hashed_key = hashed_key;
        this.branch = branch;
        this.status_code = status_code;
        this.status_text = status_text;
        this.state = state;
        this.handle_200resp = handle_200resp;
        this.tracing = tracing;
        this.state_handler = state_handler;
        this.transport = transport;
        this.is_reliable = is_reliable;
        this.addr = addr;
        this.addr_len = addr_len;
        this.res_addr = res_addr;
        this.transport_flag = transport_flag;
        this.transport_err = transport_err;
        this.tp_sel = tp_sel;
        this.pending_tx = pending_tx;
        this.tp_st_key = tp_st_key;
        this.last_tx = last_tx;
        this.retransmit_count = retransmit_count;
        this.retransmit_timer = retransmit_timer;
        this.timeout_timer = timeout_timer;
        this.mod_data = mod_data;
    }

    /**
     * JNA needs this no-arg constructor to create instances when reading native memory.
     */
    public pjsip_transaction() {
        super();
    }
}
