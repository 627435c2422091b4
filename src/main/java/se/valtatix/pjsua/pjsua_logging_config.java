package se.valtatix.pjsua;

import com.sun.jna.Pointer;

import java.util.Arrays;
import java.util.List;

/**
 * pjsua_logging_config
 */
public class pjsua_logging_config extends com.sun.jna.Structure
{
    /**
     * Log incoming and outgoing SIP message?
     */
    public int msg_logging;

    /**
     * Logging verbosity level.
     */
    public int level;

    /**
     * Verbosity level for console.
     */
    public int console_level;

    /**
     * Log decoration.
     */
    public int decor;

    /**
     * Log to filename.
     */
    public pj_str_t log_filename;

    /**
     * Additional flags used when opening the log file.
     */
    public int log_file_flags;

    /**
     * Optional function to override the default logging function.
     */
    public pjsua_logging_config.cb_callback cb;

    /**
     * Zeroed configuration with a null cb, written to native code as a null function pointer.
     */
    public pjsua_logging_config()
    {
        super();
    }

    protected List<String> getFieldOrder()
    {
        // cb comes last as a function pointer; the order must match the native declaration.
        return Arrays.asList("msg_logging", "level", "console_level", "decor", "log_filename", "log_file_flags", "cb");
    }

    /**
     * @param msg_logging Log incoming and outgoing SIP message?
     * @param level Logging verbosity level.
     * @param console_level Verbosity level for console.
     * @param decor Log decoration.
     * @param log_filename Log to filename.
     * @param log_file_flags Additional flags used when opening the log file.
     * @param cb Optional function to override the default logging function.
     */
    public pjsua_logging_config(int msg_logging, int level, int console_level, int decor, pj_str_t log_filename, int log_file_flags, pjsua_logging_config.cb_callback cb)
    {
        // A cb passed here must stay strongly reachable while the library may log, or JNA frees
        // its native stub.
        super();
        this.msg_logging = msg_logging;
        this.level = level;
        this.console_level = console_level;
        this.decor = decor;
        this.log_filename = log_filename;
        this.log_file_flags = log_file_flags;
        this.cb = cb;
    }

    // begin: interface definitions

    /**
     * Optional function to override the default logging function.
     */
    public interface cb_callback extends com.sun.jna.Callback
    {
        /**
         * Log text arrives as a raw pointer plus byte count rather than a String; read len bytes
         * from data instead of relying on a terminator.
         */
        void apply(int level, Pointer data, int len);
    };
    // end: interface definitions

    public static class ByReference extends pjsua_logging_config implements com.sun.jna.Structure.ByReference
    {

    }

    public static class ByValue extends pjsua_logging_config implements com.sun.jna.Structure.ByValue
    {

    }
}
