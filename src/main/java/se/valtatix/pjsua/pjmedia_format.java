/*
 * Maps a native media format whose det union holds audio detail, video detail or raw bytes, with
 * detail_type telling which one applies. The read override fills the plain fields first, then uses
 * detail_type to pick the union member. It then reads the union again so that the chosen member is
 * filled from native memory.
 */
package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Union;

import java.util.Arrays;
import java.util.List;

public class pjmedia_format extends Structure {
    public int id;
    public int type;
    public int detail_type;
    public det_union det;
    @Override
	public void read() {
		super.read();
		// For example, detail_type 1 selects aud, 2 selects vid and 0 selects the raw user bytes;
		// any other value leaves the union's current selection unchanged before det.read().
		switch (detail_type) {
		case pjmedia_format_detail_type.PJMEDIA_FORMAT_DETAIL_NONE:
			det.setType("user");
			break;
		case pjmedia_format_detail_type.PJMEDIA_FORMAT_DETAIL_AUDIO:
			det.setType("aud");
			break;
		case pjmedia_format_detail_type.PJMEDIA_FORMAT_DETAIL_VIDEO:
			det.setType("vid");
			break;
		}
		// Needed because super.read() read the union before its member was chosen.
		det.read();
	}

	public static class det_union extends Union {
        public pjmedia_audio_format_detail aud;
        public pjmedia_video_format_detail vid;
        public byte[] user=new byte[pjsua.PJMEDIA_FORMAT_DETAIL_USER_SIZE];
        public det_union() {
            super();
        }
        public det_union(pjmedia_video_format_detail vid) {
            super();
            this.vid = vid;
            setType(pjmedia_video_format_detail.class);
        }
        public det_union(pjmedia_audio_format_detail aud) {
            super();
            this.aud = aud;
            setType(pjmedia_audio_format_detail.class);
        }
        /**
         * C type : char[1]
         */
        public det_union(byte user[]) {
            super();
            // user must have length pjsua.PJMEDIA_FORMAT_DETAIL_USER_SIZE, otherwise the
            // constructor throws.
            if ((user.length != this.user.length)) 
                throw new IllegalArgumentException("Wrong array size !");
            this.user = user;
            setType(byte[].class);
        }
        public static class ByReference extends det_union implements Structure.ByReference {
            
        };
        public static class ByValue extends det_union implements Structure.ByValue {
            
        };
    }
    public pjmedia_format() {
        super();
    }
    protected List<String> getFieldOrder() {
        return Arrays.asList("id", "type", "detail_type", "det");
    }
    /**
     * Maps this structure onto the existing native memory at p.
     */
    public pjmedia_format(Pointer p) {
        super(p);
    }
    public static class ByReference extends pjmedia_format implements Structure.ByReference {
        
    };
    public static class ByValue extends pjmedia_format implements Structure.ByValue {
        
    };
}
