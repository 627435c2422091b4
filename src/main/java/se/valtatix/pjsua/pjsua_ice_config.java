package se.valtatix.pjsua;

import java.util.Arrays;
import java.util.List;

/**
 * ICE configuration.
 */
public class pjsua_ice_config extends com.sun.jna.Structure
{
    /**
     * Enable ICE?
     */
    public int enable_ice;

    /**
     * Maximum number of ICE host candidates.
     */
    public int ice_max_host_cands;

    /**
     * ICE options that will be passed to the ICE (Interactive Connectivity
     * Establishment) Stream Transport.
     */
    public pj_ice_sess_options ice_opt;

    /**
     * Don't send RTCP components in SDP?
     */
    public int ice_no_rtcp;

    /**
     * Always send an SDP update after ICE negotiation?
     */
    public int ice_always_update;

    /**
     * Zeroed configuration, with ICE disabled and all flags 0.
     */
    public pjsua_ice_config()
    {
        super();
    }

    protected List<String> getFieldOrder()
    {
        // ice_opt is nested by value between ice_max_host_cands and ice_no_rtcp, so its size
        // shifts the later fields.
        return Arrays.asList("enable_ice", "ice_max_host_cands", "ice_opt", "ice_no_rtcp", "ice_always_update");
    }

    /**
     * @param enable_ice Enable ICE?
     * @param ice_max_host_cands Maximum number of ICE host candidates.
     * @param ice_opt ICE options.
     * @param ice_no_rtcp Don't send RTCP components in SDP?
     */
    public pjsua_ice_config(int enable_ice, int ice_max_host_cands, pj_ice_sess_options ice_opt, int ice_no_rtcp)
    {
        // ice_always_update is not a parameter here and stays at 0.
        super();
        this.enable_ice = enable_ice;
        this.ice_max_host_cands = ice_max_host_cands;
        this.ice_opt = ice_opt;
        this.ice_no_rtcp = ice_no_rtcp;
    }

    public static class ByReference extends pjsua_ice_config implements com.sun.jna.Structure.ByReference
    {

    }

    public static class ByValue extends pjsua_ice_config implements com.sun.jna.Structure.ByValue
    {

    }
}
