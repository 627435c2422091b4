/*
 * Gives the audio device capability bits as int constants and turns one bit into its short name. A
 * device's capability mask holds several of these bits ORed together. A caller therefore tests
 * each bit on its own and looks up only the set ones, since combined values have no name.
 */
package se.valtatix.pjsua;

/**
 * Audio device capabilities.
 */
public interface pjmedia_aud_dev_cap {

    /**
     * Single-bit flags meant to be ORed, numbered as pjmedia's audio device capability enum;
     * e.g. EXT_FORMAT | EC is 513. MAX is 1 << 14, which is 16384.
     */
    static int EXT_FORMAT          = 1,       /**< Extended (non-PCM) format support */
    	INPUT_LATENCY          = 1 << 1,  /**< Input latency setting		     */
    	OUTPUT_LATENCY         = 1 << 2,  /**< Output latency setting	     */
    	INPUT_VOLUME_SETTING   = 1 << 3,  /**< Input volume setting		     */
    	OUTPUT_VOLUME_SETTING  = 1 << 4,  /**< Output volume setting	     */
    	INPUT_SIGNAL_METER     = 1 << 5,  /**< Input signal meter		     */
    	OUTPUT_SIGNAL_METER    = 1 << 6,  /**< Output signal meter		     */
    	INPUT_ROUTE            = 1 << 7,  /**< Input route			     */
    	OUTPUT_ROUTE           = 1 << 8,  /**< Output route			     */
    	EC                     = 1 << 9,  /**< Echo canceller		     */
    	EC_TAIL                = 1 << 10, /**< Echo canceller tail length	     */
    	VAD                    = 1 << 11, /**< Voice activity detection	     */
    	CNG                    = 1 << 12, /**< Comfort noise generation	     */
    	PLC                    = 1 << 13, /**< Packet loss concealment	     */
    	MAX                    = 1 << 14; /**< Internal only		     */

    /**
     * The short name of one capability bit, e.g. get_cap_name(EC) is "aec"; null for a value that
     * is not exactly one known bit.
     */
    static String get_cap_name(int cap) {
        // The cases match whole values, so zero, a mask with more than one bit, MAX and any higher
        // bit such as 1 << 31 all fall to default and give null.
        switch (cap) {
        case EXT_FORMAT: return "ext-fmt";
        case INPUT_LATENCY: return "latency-in";
        case OUTPUT_LATENCY: return "latency-out";
        case INPUT_VOLUME_SETTING: return "vol-in";
        case OUTPUT_VOLUME_SETTING: return "vol-out";
        case INPUT_SIGNAL_METER: return "meter-in";
        case OUTPUT_SIGNAL_METER: return "meter-out";
        case INPUT_ROUTE: return "route-in";
        case OUTPUT_ROUTE: return "route-out";
        case EC: return "aec";
        case EC_TAIL: return "aec-tail";
        case VAD: return "vad";
        case CNG: return "cng";
        case PLC: return "plc";
        default: return null;
        }
    }
}
