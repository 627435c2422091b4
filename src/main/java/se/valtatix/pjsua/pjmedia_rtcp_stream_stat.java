package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Per-direction RTCP counters. __pad0 and __pad1 belong to the declared layout and must stay in
 * getFieldOrder.
 */
public class pjmedia_rtcp_stream_stat extends Structure {
    public pj_time_val update;
    public int			update_cnt;	

    // RR 
    public int			pkt;		    //< Total number of packets.    
    /**
     * Signed Java int, so any count above 2147483647 reads back negative.
     */
    public int		bytes;         //< Total number of payload bytes.
    public int		discard;       //< Total number of discarded pkts.
    public int		loss;	       //< Total number of packets lost.
    public int		reorder;	   //< Total number of packets reordered.
    public int		dup;		   //< Total number of duplicates.
    public int	__pad0;

    public pj_math_stat loss_period;
        
    /**
     * Wraps a bit field in one int: bit 0 is burst and bit 1 is random. E.g. __val 3 makes both
     * getters true, while 2 makes only getRandom true.
     */
    public static class loss_type_struct extends Structure {
        public int __val;

		@Override
        protected List<String> getFieldOrder() {
        	return Arrays.asList(new String[] { "__val" });
        }        

        public boolean getBurst()
        {
        	return (__val & 0x01) != 0;
        }

        public boolean getRandom()
        {
        	return (__val & 0x02) != 0;
        }

        public static class ByReference extends loss_type_struct implements Structure.ByReference {
        }
        public static class ByValue extends loss_type_struct implements Structure.ByValue {
        }


    }

    public loss_type_struct loss_type;

    public int	__pad1;

    public pj_math_stat jitter;     //< Interarrival jitter stats (RFC 3550) 

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[] { "update", "update_cnt", "pkt", "bytes", "discard", "loss", "reorder", "dup", "__pad0", "loss_period", "loss_type", "__pad1", "jitter" });
    }

    public static class ByReference extends pjmedia_rtcp_stream_stat implements Structure.ByReference {
    }

    /**
     * Total number of payload bytes.
     */
    public int getBytes() {
    	return bytes;
    }

    /**
     * Total number of discarded pkts.
     */
    public int getDiscard() {
    	return discard;
    }
    
    /**
     * Total number of packets reordered.
     */
    public int getReorder() {
    	return reorder;
    }    
    
    /**
     * Total number of duplicates.
     */
    public int getDup() {
    	return dup;
    }
    
    /**
     * Total number of packets lost.
     */
    public int getLoss() {
    	return loss;
    }

    /**
     * Total number of packets.
     */
    public int getPackets() {
    	return pkt;
    }

    /**
     * Interarrival jitter stats
     */
    public pj_math_stat getJitter() {
    	return jitter;
    }

    /**
     * Loss period stats
     */
    public pj_math_stat getLoss_period() {
    	return loss_period;
    }

    public static class ByValue extends pjmedia_rtcp_stream_stat implements Structure.ByValue {
    }
}
