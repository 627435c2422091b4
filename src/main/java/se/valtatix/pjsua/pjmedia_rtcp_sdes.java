/*
 * Groups the seven RTCP source-description strings, each a pj_str_t embedded inline, in the fixed
 * cname-to-note order that getFieldOrder gives. pjmedia_rtcp_stat embeds one as the peer's
 * description.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjmedia_rtcp_sdes extends Structure {
    public pj_str_t cname;  /**< The CNAME.                 */
    public pj_str_t name;   /**< The NAME.                  */
    public pj_str_t email;  /**< The EMAIL.                 */
    public pj_str_t phone;  /**< The PHONE.                 */
    public pj_str_t loc;    /**< The LOC.                   */
    public pj_str_t tool;   /**< The TOOL.                  */
    public pj_str_t note;   /**< The NOTE.                  */
    
   public pjmedia_rtcp_sdes() {}

   @Override
   protected List<String> getFieldOrder() {
       // These names must match the public fields exactly, and their order fixes the native
       // offsets, so moving one entry shifts every string after it.
       return Arrays.asList(new String[] { "cname", "name", "email", "phone", "loc", "tool", "note" });
   }
   
    
    public pjmedia_rtcp_sdes(pj_str_t cname, pj_str_t name, pj_str_t email,
            pj_str_t phone, pj_str_t loc, pj_str_t tool, pj_str_t note) {
        super();
        this.cname = cname;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.loc = loc;
        this.tool = tool;
        this.note = note;
    }

    public static class ByReference extends pjmedia_rtcp_sdes implements Structure.ByReference {
    }
    public static class ByValue extends pjmedia_rtcp_sdes implements Structure.ByValue {
    }

}
