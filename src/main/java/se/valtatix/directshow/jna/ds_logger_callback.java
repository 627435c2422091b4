/*
 * JNA structure wrapping one log function pointer; native code passes an int level and a C string,
 * which JNA converts to a Java String.
 */
package se.valtatix.directshow.jna;

import com.sun.jna.Callback;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class ds_logger_callback extends Structure {

    /**
     * Must name the single field, log, exactly as declared, or JNA rejects the structure layout.
     */
    protected List getFieldOrder() {
        return Arrays.asList(new String[]{"log"});
    }
    /** log callback */
    public log_callback log;

    public static interface log_callback extends Callback {
        public void apply(int level, String message);
    }

    public ds_logger_callback() {
        super();
    }
    /**
     * @param log log callback<br>
     * C type : log_callback
     */
    public ds_logger_callback(log_callback log) {
        super();
        this.log = log;
    }
    public static class ByReference extends ds_logger_callback implements Structure.ByReference {

    };
    public static class ByValue extends ds_logger_callback implements Structure.ByValue {

    };
}
