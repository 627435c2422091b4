package se.valtatix.pjsua;

public enum pjmedia_codec_priority {
   
        /**
         * Highest priority.<br>
         * C constant : PJMEDIA_CODEC_PRIO_HIGHEST
         */
        PJMEDIA_CODEC_PRIO_HIGHEST( 255),
	
        /**
         * Next higher priority.<br>
         * C constant : PJMEDIA_CODEC_PRIO_NEXT_HIGHER
         */
        PJMEDIA_CODEC_PRIO_NEXT_HIGHER( 254),
	
        /**
         * Normal or default priority.<br>
         * C constant : PJMEDIA_CODEC_PRIO_NORMAL
         */
        PJMEDIA_CODEC_PRIO_NORMAL( 128),
	
        /**
         * Lowest priority.<br>
         * C constant : PJMEDIA_CODEC_PRIO_LOWEST
         */
        PJMEDIA_CODEC_PRIO_LOWEST( 1),
	
        /**
         * Use this priority to disable/remove codecs.<br>
         * C constant : PJMEDIA_CODEC_PRIO_DISABLED
         */
        PJMEDIA_CODEC_PRIO_DISABLED( 0);

    /**
     * Stored as a signed byte: 255 becomes -1, 254 becomes -2 and 128 becomes -128; use
     * getPriority() & 0xFF to recover 0 to 255.
     */
    private byte priority;
	pjmedia_codec_priority(int priority) {
        this.priority = (byte) priority;
    }
    
    public byte getPriority() {
		return priority;
	}
}
