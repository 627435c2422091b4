/*
 * Maps the native record of an incoming message onto Java memory through JNA so that its fields
 * can be read from Java. The record holds four nested structures in a fixed order: transport
 * details, the raw packet, the parsed message, and per-module data. Nested Structure fields are
 * laid out inline, while PointerType subclasses and ByReference fields each take one pointer-sized
 * slot. Every getFieldOrder list, together with the fixed array lengths taken from pjsua
 * constants, sets the offsets and size that must line up with the native layout.
 */
package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Incoming message
 */
public class pjsip_rx_data extends Structure {
    /**
     * Embedded by value as the first block, so its fields start at offset zero of the whole
     * record.
     */
    public tp_info_struct tp_info;
    public static class tp_info_struct extends Structure {
        // Pool.
        public pj_pool_t pool;
        // Underlying transport.
        public pjsip_transport transport;
        // Internal transport data.
        public Pointer tp_data;
        // Operation key
        public pjsip_rx_data_op_key op_key;
        @Override
        protected List<String> getFieldOrder() {
            // JNA takes offsets from this list, not from declaration order, so renaming or
            // reordering a field means changing this string as well.
            return Arrays.asList (new String[]{"pool", "transport", "tp_data", "op_key"});
        }
        public tp_info_struct() {
        }
        public tp_info_struct(pj_pool_t pool, pjsip_transport transport, Pointer tp_data, pjsip_rx_data.tp_info_struct.pjsip_rx_data_op_key op_key) {
            this.pool = pool;
            this.transport = transport;
            this.tp_data = tp_data;
            this.op_key = op_key;
        }
        public static class pjsip_rx_data_op_key extends Structure {
            public pj_ioqueue_op_key_t op_key;
            /**
             * Holds only an address pointing back to an rx_data, which lets an operation key lead
             * to its record. Embedding a full rx_data here would recurse without end.
             */
            public pjsip_rx_data.ByReference rdata;
            @Override
            protected List<String> getFieldOrder() {
                return Arrays.asList (new String[] {"op_key", "rdata"});
            }
            public pjsip_rx_data_op_key() {
            }
            public pjsip_rx_data_op_key(pj_ioqueue_op_key_t op_key, pjsip_rx_data.ByReference rdata) {
                this.op_key=op_key;
                this.rdata=rdata;
            }
        }
    }

    public pkt_info_struct pkt_info;
    /**
     * The packet and src_name arrays get their lengths from the field initializers, and JNA sizes
     * the structure from those lengths. Arrays passed to the constructor below should keep the
     * same lengths, or the layout shifts.
     */
    public static class pkt_info_struct extends Structure {
        // Packet timestamp
        public pj_time_val timestamp;

        // Raw packet
        public byte[] packet = new byte[pjsua.PJSIP_MAX_PKT_LEN];

        // Packet length
        public int zero;
        /**
         * Must stay directly after zero and before src_addr, as the field order list sets out.
         */
        public pj_ssize_t len;

        // Source address
        public pj_sockaddr src_addr;
        public int src_addr_len;

        // Source address name
        public byte[] src_name = new byte[pjsua.PJ_INET6_ADDRSTRLEN];
        public int src_port;
        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList (new String[] {"timestamp", "packet", "zero", "len", "src_addr", "src_addr_len", "src_name", "src_port"});
        }
        public pkt_info_struct() {
        }
        public pkt_info_struct(pj_time_val timestamp, byte[] packet, int zero, pj_ssize_t len, pj_sockaddr src_addr, int src_addr_len, byte[] src_name, int src_port) {
            this.timestamp=timestamp;
            this.packet=packet;
            this.zero=zero;
            this.len=len;
            this.src_addr=src_addr;
            this.src_addr_len=src_addr_len;
            this.src_name=src_name;
            this.src_port=src_port;
        }
    }

    /**
     * Each header type is opaque, so a field of one of these types stores just the header's
     * address and the header contents are not mapped.
     */
    public static class pjsip_cid_hdr extends PointerType {}
    public static class pjsip_fromto_hdr extends PointerType {}
    public static class pjsip_via_hdr extends PointerType {}
    public static class pjsip_cseq_hdr extends PointerType {}
    public static class pjsip_max_fwd_hdr extends PointerType {}
    public static class pjsip_route_hdr extends PointerType {}
    public static class pjsip_rr_hdr extends PointerType {}
    public static class pjsip_ctype_hdr extends PointerType {}
    public static class pjsip_clen_hdr extends PointerType {}
    public static class pjsip_require_hdr extends PointerType {}
    public static class pjsip_supported_hdr extends PointerType {}
    public static class pjsip_msg extends PointerType {}

    public msg_info_struct msg_info;
    /**
     * The String fields are read as pointers to NUL-terminated C strings, and len sits between
     * msg_buf and msg in the layout.
     */
    public static class msg_info_struct extends Structure {
        // The message.
        public String msg_buf;
        public int len;
        public pjsip_msg msg;
        public String info;

        // Up-front parsed headers.
        public pjsip_cid_hdr cid;
        public pjsip_fromto_hdr from;
        public pjsip_fromto_hdr to;
        public pjsip_via_hdr via;
        public pjsip_cseq_hdr cseq;
        public pjsip_max_fwd_hdr max_fwd;
        public pjsip_route_hdr route;
        public pjsip_rr_hdr record_route;
        public pjsip_ctype_hdr ctype;
        public pjsip_clen_hdr clen;
        public pjsip_require_hdr require;
        public pjsip_supported_hdr supported;

        // Error report 
        public pjsip_parser_err_report parse_err;
        /**
         * The prev and next fields are ByReference, so they are pointers linking error reports
         * into a list rather than nested copies. ByValue serves where a report must be passed
         * whole.
         */
        public static class pjsip_parser_err_report extends Structure {
            public static class ByReference extends pjsip_parser_err_report implements Structure.ByReference {
            }
            public static class ByValue extends pjsip_parser_err_report implements Structure.ByValue {
            }
            public ByReference prev;
            public ByReference next;
            public int except_code;
            public int line;
            public int col;
            public pj_str_t hname;
            @Override
            protected List<String> getFieldOrder() {
                return Arrays.asList (new String[] {"prev", "next", "except_code", "line", "col", "hname"});
            }
            public pjsip_parser_err_report() {
            }
            public pjsip_parser_err_report(pjsip_parser_err_report.ByReference prev, pjsip_parser_err_report.ByReference next, int except_code, int line, int col, pj_str_t hname) {
                this.prev=prev;
                this.next=next;
                this.except_code=except_code;
                this.line=line;
                this.col=col;
                this.hname=hname;
            }

        }
        @Override
        protected List<String> getFieldOrder() {
            // parse_err is the last entry and is embedded inline, so its whole size is added to
            // the end of msg_info_struct.
            return Arrays.asList (new String[] {"msg_buf", "len", "msg", "info", "cid", "from", "to", "via", "cseq", "max_fwd", "route", "record_route", "ctype", "clen", "require", "supported", "parse_err"});
        }
        public msg_info_struct() {
        }
        public msg_info_struct(String msg_buf, int len, pjsip_msg msg, String info, pjsip_cid_hdr cid, pjsip_fromto_hdr from, pjsip_fromto_hdr to, pjsip_via_hdr via, pjsip_cseq_hdr cseq, pjsip_max_fwd_hdr max_fwd, pjsip_route_hdr route, pjsip_rr_hdr record_route, pjsip_ctype_hdr ctype, pjsip_clen_hdr clen, pjsip_require_hdr require, pjsip_supported_hdr supported, pjsip_parser_err_report parse_err) {
            this.msg_buf=msg_buf;
            this.len=len;
            this.msg=msg;
            this.info=info;
            this.cid=cid;
            this.from=from;
            this.to=to;
            this.via=via;
            this.cseq=cseq;
            this.max_fwd=max_fwd;
            this.route=route;
            this.record_route=record_route;
            this.ctype=ctype;
            this.clen=clen;
            this.require=require;
            this.supported=supported;
            this.parse_err=parse_err;
        }
    }

    public endpt_info_struct endpt_info;
    /**
     * Holds an inline array of PJSIP_MAX_MODULE raw pointers, one slot per module index.
     */
    public static class endpt_info_struct extends Structure {
        // Module specific.
        public Pointer[] mod_data = new Pointer[pjsua.PJSIP_MAX_MODULE];
        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList (new String[] {"mod_data"});
        }
        public endpt_info_struct() {
        }
        public endpt_info_struct(Pointer[] mod_data) {
            this.mod_data=mod_data;
        }
    }

    @Override
    protected List<String> getFieldOrder() {
        // The order here sets where each nested block starts, so each offset depends on the full
        // size of the blocks before it.
        return Arrays.asList (new String[] {"tp_info", "pkt_info", "msg_info", "endpt_info"});
    }
    public pjsip_rx_data() {
    }
    public pjsip_rx_data(tp_info_struct tp_info, pkt_info_struct pkt_info, msg_info_struct msg_info, endpt_info_struct endpt_info) {
        this.tp_info=tp_info;
        this.pkt_info=pkt_info;
        this.msg_info=msg_info;
        this.endpt_info=endpt_info;
    }
    /**
     * ByReference is used where a native field or argument is a pointer to this record, and
     * ByValue where the whole record is copied.
     */
    public static class ByReference extends pjsip_rx_data implements Structure.ByReference {}
    public static class ByValue extends pjsip_rx_data implements Structure.ByValue {}
}
