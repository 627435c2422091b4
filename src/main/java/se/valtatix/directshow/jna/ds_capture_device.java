package se.valtatix.directshow.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class ds_capture_device extends Structure {

    /**
     * JNA lays out the struct in this order, so it must match the native struct exactly.
     * Reordering or renaming a field without updating this list corrupts every field after it.
     */
    protected List getFieldOrder() {
        return Arrays.asList(new String[]{"pCapF","pGrabberF","pNullRendererF","pMJPEGDecompressorF","pFrameCb","description","device_path","num_formats","formats","format","graph"});
    }
    /**
     * These lengths fix the array sizes inside the mapped struct. They must equal the native
     * sizes, or every later field is read from the wrong offset.
     */
    public static final int DESC_LENGTH = 128;
    public static final int PATH_LENGTH = 512;
    public static final int MAX_FORMATS_PER_DEVICE = 64;
    /** Pointer to capture filter */
    public Pointer pCapF;
    /** Pointer to grabber filter */
    public Pointer pGrabberF;
    /** Pointer to null renderer filter */
    public Pointer pNullRendererF;
    /** Pointer to MJPEG decompressor filter */
    public Pointer pMJPEGDecompressorF;
    /** Pointer to frame callback */
    public Pointer pFrameCb;
    /** Description of the device */
    public char[] description = new char[DESC_LENGTH];
    /** Device path to uniquely identify device */
    public char[] device_path = new char[PATH_LENGTH];
    /** Number of formats available when this device was opened */
    public int num_formats;
    /** Associated array with formats available when this device was opened.*/
    public ds_format[] formats = new ds_format[MAX_FORMATS_PER_DEVICE];
    /** Selected format (if open) */
    public ds_format format;

    /**
     * This struct is embedded by value as the last field of the device struct, so its field order
     * must match the native one too.
     */
    public static class graph_struct extends Structure {
        /** Pointer to <code>ICaptureGraphBuilder2</code> */
        public Pointer pBuild;
        /** Pointer to <code>IGraphBuilder</code> */
        public Pointer pGraph;
        /** Pointer to <code>IMediaControl</code> */
        public Pointer pControl;
        /** Pointer to <code>IMediaEvent</code> */
        public Pointer pEvent;

        public graph_struct() {
            super();
        }
        /**
         * Same rule: this order must match the native struct layout.
         */
        protected List getFieldOrder() {
            return Arrays.asList(new String[]{"pBuild","pGraph","pControl","pEvent"});
        }
        /**
         * @param pEvent Pointer to <code>IMediaEvent</code><br>
         * C type : IMediaEvent*
         */
        public graph_struct(Pointer pBuild, Pointer pGraph, Pointer pControl, Pointer pEvent) {
            super();
            this.pBuild = pBuild;
            this.pGraph = pGraph;
            this.pControl = pControl;
            this.pEvent = pEvent;
        }
        public static class ByReference extends graph_struct implements Structure.ByReference {
            
        };
        public static class ByValue extends graph_struct implements Structure.ByValue {
            
        };
    }
    /** Working graph */
    public graph_struct graph;
    /**
     * These subclasses tell JNA whether to pass the struct as a pointer or as a copy.
     */
    public static class ByReference extends ds_capture_device implements Structure.ByReference {
        
    };
    public static class ByValue extends ds_capture_device implements Structure.ByValue {
        
    };
}
