/*
 * Bridges Java to the native pjsua library through JNA. The native library is loaded once per JVM,
 * and after a successful load a daemon worker thread named pjsua-registered drains a queue of
 * tasks. Callers use asyncOnRegistered or syncOnRegistered to run work on that thread, or inline
 * when the calling thread is registered. Registration is reference counted per thread in a shared
 * map. Library functions are declared both as static native methods and through the JNA interface
 * I, alongside pjsua constants, string dumps for debugging, and a one-time setup of the TVX video
 * consumer and producer devices whose callbacks are routed per stream.
 */
package se.valtatix.pjsua;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.File;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.phone.Library;
import se.valtatix.pjsua.custom.TVXFactoryCallback;
import se.valtatix.pjsua.custom.TVXVideoConsumerMasterCallback;
import se.valtatix.pjsua.custom.TVXVideoProducerMasterCallback;
import se.valtatix.pjsua.custom.VideoConsumerCallback;
import se.valtatix.pjsua.custom.VideoProducerCallback;

public class pjsua {
	
	/**
	 * Becomes true only when the native library loaded and the worker thread started without
	 * throwing. Every entry point that needs the library checks it through isSupported.
	 */
	private static final AtomicBoolean IS_SUPPORTED;
	/**
	 * Marks that a load was attempted. getAndSet lets only the first caller try, so a failed load
	 * is never retried and later calls just report the stored result.
	 */
	private static final AtomicBoolean HAS_BEEN_LOADED;
	
	static {
		IS_SUPPORTED = new AtomicBoolean(false);
		HAS_BEEN_LOADED = new AtomicBoolean(false);
	}
	
	private static final Logger LOG = LoggerFactory.getLogger(pjsua.class);
	
	/**
	 * Returns whether the library is usable. Only the first call does the work: it picks a
	 * platform file name, loads it, and starts and registers the worker thread. Every call,
	 * including the first, ends by reading IS_SUPPORTED.
	 */
	public static boolean loadLibrary() {
		if(!HAS_BEEN_LOADED.getAndSet(true)){
			LOG.info("Loading softphone library");
			try {
			    // The lowercased os.name decides the branch. "win" is tested first, then "mac",
			    // and anything else falls to the Linux branch. For example "windows 10" with a bit
			    // width of 64 gives native/win64_lib/pjsua.dll and the classpath name
			    // native_64/pjsua.dll.
			    final String osname = System.getProperty("os.name").toLowerCase();
			    final String bitwidth = Integer.toString(Library.bitWidth());
                final File nativedir = new File("native");
                final String libname = "pjsua";
                final String projectfilename;
                final String classpathfilename;
                if(osname.contains("win")) {
                    projectfilename = new File(new File(nativedir, "win"+bitwidth+"_lib"), libname+".dll").getAbsolutePath();
                    classpathfilename = "native_"+bitwidth+"/"+libname+".dll";
                }
                else if(osname.contains("mac")) { // mac
                    projectfilename = new File(new File(nativedir, "mac_lib"), "lib"+libname+".dylib").getAbsolutePath();
                    classpathfilename = "native_"+bitwidth+"/lib"+libname+".dylib";
                }
                else { // linux
                    // The Linux project path is fixed to the linux_amd64_lib folder whatever the
                    // bit width, while the classpath name still uses the bit width.
                    projectfilename = new File(new File(nativedir, "linux_amd64_lib"), "lib"+libname+".so").getAbsolutePath();
                    classpathfilename = "native_"+bitwidth+"/lib"+libname+".so";
                }
                // Both candidate locations are handed to Library.loadLibrary. The returned handle
                // is kept so disableSdpBandwidthModifier can reach native global variables later.
                sPjsuaLib = Library.loadLibrary(pjsua.class, libname, projectfilename, classpathfilename);

				// start up registered thread when library has been loaded
				Thread dedicatedThread = setupRegisteredThread();
				dedicatedThread.setName(REGISTERED_THREAD_NAME);
				dedicatedThread.setDaemon(true);
				dedicatedThread.start();
				// The worker is put into the map directly with a count of 1, so any
				// asyncOnRegistered call made from inside one of its tasks runs inline instead of
				// queueing behind itself.
				REGISTERED_THREADS.put(dedicatedThread, new AtomicInteger(1));
				
				// Set last on purpose. Until this point isSupported returns false and
				// asyncOnRegistered throws, so no task can be queued before the worker is
				// registered.
				IS_SUPPORTED.set(true);
				
			} catch (Throwable e) {
				LOG.error("Failed to load softphone library", e);
			} finally {
				LOG.info("Softphone library loaded: "+IS_SUPPORTED.get());
			}
		}
		return IS_SUPPORTED.get();
	}
	
	/**
	 * Poll timeout of the worker loop. Even with an empty queue, the worker wakes at least once a
	 * second to check whether it has been interrupted.
	 */
	private static final int REGISTERED_COMMAND_POLL_MS = 1000;

	/**
	 * Unbounded FIFO shared by every producer thread. The single worker takes tasks one at a time,
	 * so queued tasks run in the order they were added.
	 */
	private static final LinkedBlockingQueue<FutureTask<?>> REGISTERED_QUEUE = new LinkedBlockingQueue<FutureTask<?>>();
    /**
     * Maps each registered thread to its nesting count. Membership alone decides whether work runs
     * inline, and the count decides when removal really takes the thread out.
     */
    private static final ConcurrentHashMap<Thread, AtomicInteger> REGISTERED_THREADS = new ConcurrentHashMap<Thread, AtomicInteger>();

	/**
	 * Runs the callable on the <i>pjsua-registered</i> thread, or inline when the
	 * current thread is already registered.
	 * @param <T>
	 * @param callable
	 * @return
	 */
	public static <T> FutureTask<T> asyncOnRegistered(Callable<T> callable) {
		// Calling isSupported may trigger the first library load. If that load failed, the call
		// fails here instead of queueing work nobody will run.
		if(!isSupported()) {
			throw new IllegalStateException("Library is not supported");
		}

		// FutureTask stores any exception the callable throws, so the caller sees it from get as
		// an ExecutionException rather than losing it.
		FutureTask<T> futureTask = new FutureTask<T>(callable);
		
		// Running inline on a registered thread avoids a deadlock: that thread would otherwise
		// wait on a queue only it drains. When this branch returns, the task is already done.
		if(REGISTERED_THREADS.containsKey(Thread.currentThread())) {
			try {
				futureTask.run();
			}catch (Throwable e) {
				LOG.error("Error in inline callable", e);
			}
		}else{
			REGISTERED_QUEUE.add(futureTask);
		}
		
		return futureTask;
	}
	
    private static final int REGISTERED_SYNC_TIMEOUT_MS = 1000;
	private static final int MAX_ATTEMPTS = 5;
	private static final String NL = System.getProperty("line.separator");
	/**
	 * Blocks until the callable has run on the registered thread, checking every 1000 ms and
	 * giving up after 5 timeouts, about 5000 ms in total. Timing out does not cancel the task, so
	 * it can still run later. Checked failures are rethrown wrapped in RuntimeException.
	 */
	public static <T> T syncOnRegistered(Callable<T> callable) {
        String laststack=null;
    	try {
			T result=null;
			int count=0;
	        FutureTask<T> future = asyncOnRegistered(callable);
			for (;;) {
				try{
					result=future.get(REGISTERED_SYNC_TIMEOUT_MS, TimeUnit.MILLISECONDS);
					break;
				}catch (TimeoutException e) {
					// Each timeout snapshots stacks of the caller and of every registered thread
					// found. An unchanged snapshot is logged as an error, meaning the same work is
					// still blocking; a changed one is logged as a warning with the full stacks.
					String stack = dumpRegisteredThread();
		            if(stack.equals(laststack)) {
				        LOG.error("Execution timeout ("+count+") on occurred. Last logged thread is still executing...");
		            }else {
				        LOG.warn("Execution timeout ("+count+") on occurred because other thread was executing: "+NL+stack);
		            }
		            laststack=stack;
					
					// count is logged before it is incremented, so the messages read 0 to 4. On
					// the fifth timeout, count becomes 5, reaches MAX_ATTEMPTS and the exception
					// is thrown.
					if(++count>=MAX_ATTEMPTS) {
						throw new RuntimeException("Execution on "+REGISTERED_THREAD_NAME+" thread was not completed in allotted time ("+(REGISTERED_SYNC_TIMEOUT_MS*MAX_ATTEMPTS)+" ms)");
					}
				}
			}
			return result;
		} catch (InterruptedException e) {
			throw new RuntimeException("Interrupted while executing callable on "+REGISTERED_THREAD_NAME+" thread",e);
		} catch (ExecutionException e) {
			throw new RuntimeException("Failed to execute callable on "+REGISTERED_THREAD_NAME+" thread",e);
		}
	}
	
    /**
     * Lock-free read of the map, used by the stack dump to pick out registered threads.
     */
    public static boolean isRegisteredThread(Thread thread) {
        return REGISTERED_THREADS.containsKey(thread);
    }
    /**
     * Nested registrations of the same thread increment its count instead of adding a second
     * entry. The lock keeps the count and map membership consistent with removeRegisteredThread.
     * Always returns true.
     */
    public static boolean addRegisteredThread(Thread thread) {
        synchronized (REGISTERED_THREADS) {
            AtomicInteger counter = REGISTERED_THREADS.putIfAbsent(thread, new AtomicInteger(1));
            if(counter!=null){
                counter.incrementAndGet();
            }else{
                LOG.debug("Registered new thread: "+thread+" (there are now "+REGISTERED_THREADS.size()+" registered threads)");
            }
        }
        return true;
    }
    /**
     * Reverses one addRegisteredThread. Example: after two adds the count is 2; the first remove
     * leaves 1 and returns true, the second removes the entry and returns the result of the
     * conditional remove, and a third returns false because the thread is no longer present.
     */
    public static boolean removeRegisteredThread(Thread thread) {
        synchronized (REGISTERED_THREADS) {
            AtomicInteger counter = REGISTERED_THREADS.get(thread);
            if(counter!=null){
                if(counter.decrementAndGet()>0) return true;
                try {
                    // The two-argument remove deletes the entry only if it still maps to this
                    // counter. The finally logs the new map size after the removal has happened.
                    return REGISTERED_THREADS.remove(thread, counter);
                }finally {
                    LOG.debug("Unregistering thread (count reached 0): "+thread+" (there are now "+REGISTERED_THREADS.size()+" registered threads)");
                }
            }
        }
        return false;
    }
	
    static private final String REGISTERED_THREAD_NAME = "pjsua-registered";
    /**
     * Builds a text dump of the calling thread's stack followed by the stack of each registered
     * thread it can find. syncOnRegistered compares consecutive dumps to tell a stuck task from a
     * changing one.
     */
    private static String dumpRegisteredThread() {
        StringBuilder threadinfo = new StringBuilder();
        threadinfo.append("Thread: ").append(Thread.currentThread().getName()).append(NL);
        for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
            threadinfo.append("\tat ").append(ste.toString()).append(NL);
        }
	    // activeCount is an estimate, and enumerate copies only threads from the current thread
	    // group and its subgroups, up to the array length. Registered threads in other groups are
	    // not listed.
	    Thread[] threads = new Thread[Thread.activeCount()];
	    Thread.enumerate(threads);
	    for(Thread t:threads) {
	        // the array may hold fewer threads than its length
	        if(t != null && isRegisteredThread(t)) {
                threadinfo.append("Found ").append(REGISTERED_THREAD_NAME).append(" thread: ");
                threadinfo.append(NL).append("Thread: ").append(t.getName());
                for(StackTraceElement s:t.getStackTrace()) {
                    threadinfo.append(NL);
                    threadinfo.append("\tat ").append(s.getClassName()).append(".").append(s.getMethodName()).append("(").append(s.getFileName()).append(":").append(s.getLineNumber()).append(")");
                }
	        }
	    }
	    return threadinfo.toString();
	}

	/**
	 * Creates the unstarted worker. loadLibrary sets its name and daemon flag before starting it,
	 * so it does not keep the JVM alive on its own.
	 */
	private static Thread setupRegisteredThread() {
		return new Thread() {
			@Override
			public void run() {
				boolean isRunning=true;
				try {
					do {
						// A timed poll returns null when the queue is empty, which lets the loop
						// reach the interrupt check at least once per REGISTERED_COMMAND_POLL_MS.
						FutureTask<?> command = REGISTERED_QUEUE.poll(REGISTERED_COMMAND_POLL_MS, TimeUnit.MILLISECONDS);
						if(command!=null){
							try{
								// FutureTask.run already captures exceptions from the callable.
								// This catch only guards against errors escaping run itself, so
								// one bad task cannot end the worker loop.
								command.run();
							}catch (Throwable e) {
								LOG.error("Error in callable", e);
							}
						}
					}while(!isInterrupted());
				} catch (InterruptedException e) {
					if(isRunning) {
						LOG.error("Phone thread was interrupted", e);
					}
				}finally {
					isRunning=false;
				}
			}
		};
	}
	
	/**
	 * Each call goes through loadLibrary, so the first caller pays the load cost; after that it
	 * only reads the stored flag.
	 */
	public static boolean isSupported() {
		loadLibrary();
		return IS_SUPPORTED.get();
	}

	/**
	 * Negative ids select the default devices rather than an index from the device enumeration.
	 */
	public static final int PJMEDIA_AUD_DEFAULT_CAPTURE_DEV = -1;
	/**
	 * Default playback sound device ID.
	 */
	public static final int PJMEDIA_AUD_DEFAULT_PLAYBACK_DEV = -2;
	
	
	/**
	 * Status codes that count as a failure to open a sound device. The list holds boxed Integers,
	 * and contains compares by value, so for example status 469985 matches.
	 */
	private static final List<Integer> PJMEDIA_EAUD_OPENDEV_LIST = Arrays.asList(pjsua.PJMEDIA_EAUD_OPENDEV_PA, pjsua.PJMEDIA_EAUD_OPENDEV_WMME);
	public static boolean hasFailedToOpenSoundDevice(int status) {
		return PJMEDIA_EAUD_OPENDEV_LIST.contains(status);
	}

	/* Media status.
	 *
	 * No media transfer is taking place, which happens during early call setup,
	 * and when media is put on-hold. */
	public static final int PJSUA_CALL_MEDIA_NONE = 0;
	/* The media is active; media transmission may be done. */
	public static final int PJSUA_CALL_MEDIA_ACTIVE = 1;
	/** Media stream is put on-hold by local party */
	public static final int PJSUA_CALL_MEDIA_LOCAL_HOLD = 2;
	/** Media stream is put on-hold by remote party. */
	public static final int PJSUA_CALL_MEDIA_REMOTE_HOLD = 3;
	/** Error */
	public static final int PJSUA_CALL_MEDIA_ERROR = 4;
	
	/**
	 * Maps a media status code to a short label for logs. Any other value such as 7 becomes
	 * "<unknown: 7>" instead of throwing.
	 */
	public static String lookupMediaStatus(int status) {
		switch (status) {
		case PJSUA_CALL_MEDIA_NONE:
			return "NONE";
		case PJSUA_CALL_MEDIA_ACTIVE:
			return "ACTIVE";
		case PJSUA_CALL_MEDIA_ERROR:
			return "ERROR";
		case PJSUA_CALL_MEDIA_LOCAL_HOLD:
			return "LOCAL_HOLD";
		case PJSUA_CALL_MEDIA_REMOTE_HOLD:
			return "REMOTE_HOLD";

		default:
			return "<unknown: "+status+">";
		}
	}
 
	/** Unknown data packing */
	public static final int PJMEDIA_VID_PACKING_UNKNOWN = 0;
	/** Data unit is a (compressed) packet stream */
	public static final int PJMEDIA_VID_PACKING_PACKETS = 1;
	/** Data unit is a whole frame */
	public static final int PJMEDIA_VID_PACKING_WHOLE   = 2;

	/** No frame */
	public static final int PJMEDIA_FRAME_TYPE_NONE = 0;

	/** Frame contains audio samples */
	public static final int PJMEDIA_FRAME_TYPE_AUDIO = 1;

	/** Frame type for frame that contains extended words */
	public static final int PJMEDIA_FRAME_TYPE_EXTENDED = 2;

	/** Video frame */
	public static final int PJMEDIA_FRAME_TYPE_VIDEO = 3;

	/******************************************************************************
	 ******* JNA Integration *******
	 ******************************************************************************/

	public interface I extends com.sun.jna.Library {

		I INSTANCE = Native.loadLibrary(null, I.class);
		
		/**
		 * count goes in as the array capacity and comes back as the number of entries written.
		 */
		int pjsua_enum_codecs(pjsua_codec_info[] id, IntByReference count);
		int pjsua_vid_enum_codecs(pjsua_codec_info[] id, IntByReference count);
		int pjsua_enum_aud_devs(pjmedia_aud_dev_info[] info, IntByReference count);
		int pjmedia_tonegen_play(pjmedia_port port, int count, pjmedia_tone_desc[] tones, int flags);
		int pjmedia_snd_port_create(pj_pool_t pool, int rec_id, int play_id, int clock_rate, int channel_count, int samples_per_frame, int bits_per_sample, int options, pjmedia_snd_port[] pp_snd);
		int pjmedia_snd_port_create_player(pj_pool_t pool, int index, int clock_rate, int channel_count, int samples_per_frame, int bits_per_sample, int options, pjmedia_snd_port[] p_port);
		int pjsua_player_get_port(int player_id, pjmedia_port[] p_port);
		int pjmedia_splitcomb_create(pj_pool_t pool, int clock_rate, int channel_count, int samples_per_frame, int bits_per_sample, int options, pjmedia_port[] p_splitcomb);
		int pjmedia_splitcomb_create_rev_channel(pj_pool_t pool, pjmedia_port splitcomb, int ch_num, int options, pjmedia_port[] p_port);
		int pjmedia_tonegen_create2(pj_pool_t pool, pj_str_t name, int clock_rate, int channel_count, int samples_per_frame, int bits_per_sample, int options, pjmedia_port[] p_port);
		int pjsua_vid_enum_devs(pjmedia_vid_dev_info[] info, IntByReference count);
		void pjmedia_format_init_video(pjmedia_format[] formats, int id, int width, int height, int fps_num, int fps_denum);
		int pjmedia_vid_port_create(pj_pool_t pool, pjmedia_vid_port_param prm, pjmedia_vid_port[] p_vp);
		int pjmedia_vid_tee_create(pj_pool_t pool,pjmedia_format fmt, int options, pjmedia_port[] p_tee);
		int pjmedia_transport_udp_create2(pjmedia_endpt endpt,String name,pj_str_t addr,int port,int options,PointerByReference p_tp);
		int pjmedia_vid_stream_create(pjmedia_endpt endpt,pj_pool_t pool,pjmedia_vid_stream_info info,pjmedia_transport tp,Pointer security_settings,pjmedia_vid_stream[] p_stream);
		int pj_sockaddr_in_init(pj_sockaddr_in sock_addr, pj_str_t cp, short port);
		int pjmedia_vid_stream_get_port(pjmedia_vid_stream stream,int dir,pjmedia_port[] p_port);
		int pjmedia_vid_codec_mgr_enum_codecs(pjmedia_vid_codec_mgr mgr, IntByReference count, pjmedia_vid_codec_info[] codecs, IntByReference prio);
		int pjmedia_video_format_mgr_create(pj_pool_t pool, int max_count, int subs_cnt, PointerByReference pp_fmt_mgr);
		pj_str_t pj_strerror(int status, byte[] buffer, int buffer_size);

	}
	
	/**
	 * Runs the native TVX device initialisation at most once, with a double-checked flag. Each
	 * native init runs before its factory callback is installed. The flag is set only after all
	 * four calls return, so an exception leaves it false and the next call retries the whole
	 * sequence.
	 */
	public static final void assertValtatixDevicesSetup() {
		if(!valtatix_devices_setup) {
			synchronized (valtatix_devices_setup) {
				if(!valtatix_devices_setup) {
					init_tvx_videoconsumer(pjsua.pjsua_get_pool_factory());
					set_video_consumer_factory_callback(video_consumer_master_callback);
					init_tvx_videoproducer(pjsua.pjsua_get_pool_factory());
					set_video_producer_factory_callback(video_producer_master_callback);
					valtatix_devices_setup = true;
				}
			}
		}
	}
	
	/**
	 * Writes PJ_FALSE into the library's pjmedia_add_bandwidth_tias_in_sdp global int. It does
	 * nothing useful before loadLibrary has stored a handle, and JNA reports a missing symbol as
	 * UnsatisfiedLinkError, which is only logged.
	 */
	public static void disableSdpBandwidthModifier() {
		if(sPjsuaLib!=null){
			try{
				Pointer ptr = sPjsuaLib.getGlobalVariableAddress("pjmedia_add_bandwidth_tias_in_sdp");
				if(ptr!=null){
					ptr.setInt(0L, PJ_FALSE);
				}
			}catch(UnsatisfiedLinkError ule){
				LOG.error("Could not disable SDP bandwidth modifier", ule);
			}
		}else{
			LOG.error("Could not disable SDP bandwidth modifier");
		}
	}
	
	/**
	 * Asks the codec manager for up to 20 video codecs. It returns the first one whose trimmed,
	 * lowercased encoding name contains the lowercased argument, so "h264" matches "H264". Returns
	 * null when enumeration fails or nothing matches. The null manager and priority arguments are
	 * passed straight to the native call.
	 */
	public static pjmedia_vid_codec_info findCodecInfoByName(String codec_name) {
		pjmedia_vid_codec_info codec = null;
		{
		    IntByReference count = new IntByReference(20);

		    pjmedia_vid_codec_info[] codecs = new pjmedia_vid_codec_info[count.getValue()];
		    int status = I.INSTANCE.pjmedia_vid_codec_mgr_enum_codecs(null, count, codecs, null);
		    if (status == PJ_SUCCESS) {
		    	// Slots past the count the native call filled may stay null, hence the null checks
		    	// on each element and its name.
		    	for (pjmedia_vid_codec_info i : codecs) {
		    		String name = i != null && i.encoding_name != null
		    				? i.encoding_name.getString() : null;
			    	if (name != null && name.trim().toLowerCase().contains(codec_name.toLowerCase())) {
			    		codec = i;
			    		break;
		    		}
		    	}
		    } else {
		    	LOG.error("Failed to enumerate codecs: " + lookup_error(status));
		    }
		}
	    return codec;
	}
		
	/**
	 * The frame rate is passed as numerator with a denominator of 1, so fps 30 becomes 30/1.
	 * Returns whatever the native call left in the single array slot.
	 */
	public static pjmedia_format init_video_format(int fmt_id, int w, int h, int fps) {
	    pjmedia_format[] formats = new pjmedia_format[1];
	    I.INSTANCE.pjmedia_format_init_video(formats, fmt_id, w, h, fps, 1);
		return formats[0];
	}
	
	/**
	 * Reads the codec's default parameters, overwrites only the encoder size and frame rate, then
	 * writes them back. Returns true only if both the read and the write succeed. A null codec
	 * info from a failed lookup is passed on unchanged to the native calls.
	 */
	public static boolean setDefaultCodecEncParam(String codec_name, int width, int height, int fps_num, int fps_denum) {
		pjmedia_vid_codec_info codec_info = pjsua.findCodecInfoByName(codec_name);
	    pjmedia_vid_codec_param.ByReference codec_param = new pjmedia_vid_codec_param.ByReference();
	    int status = pjmedia_vid_codec_mgr_get_default_param(null, codec_info, codec_param);
	    
	    if (status == PJ_SUCCESS) {
	    	codec_param.enc_fmt.det.vid.size.w = width;
	    	codec_param.enc_fmt.det.vid.size.h = height;
	    	codec_param.enc_fmt.det.vid.fps.num = fps_num;
	    	codec_param.enc_fmt.det.vid.fps.denum = fps_denum;
		    // status is reused, so the final return reflects the write once the read has
		    // succeeded.
		    status = pjmedia_vid_codec_mgr_set_default_param(null, codec_info, codec_param);
			if (status != PJ_SUCCESS) {
				pjsua.LOG.warn("Failed to set default codec parameters: " + pjsua.lookup_error(status));
			}
	    } else {
			pjsua.LOG.warn("Failed to retrieve default codec parameters: " + pjsua.lookup_error(status));
	    }
	    
	    return status == PJ_SUCCESS;
	}
	
	/**
	 * Same read, modify and write sequence as setDefaultCodecEncParam, but it changes the decoder
	 * format instead of the encoder format.
	 */
	public static boolean setDefaultCodecDecParam(String codec_name, int width, int height, int fps_num, int fps_denum) {
	    pjmedia_vid_codec_info codec_info = pjsua.findCodecInfoByName(codec_name);
	    pjmedia_vid_codec_param.ByReference codec_param = new pjmedia_vid_codec_param.ByReference();
	    int status = pjmedia_vid_codec_mgr_get_default_param(null, codec_info, codec_param);
	    if (status == PJ_SUCCESS) {
	    	codec_param.dec_fmt.det.vid.size.w = width;
	    	codec_param.dec_fmt.det.vid.size.h = height;
	    	codec_param.dec_fmt.det.vid.fps.num = fps_num;
	    	codec_param.dec_fmt.det.vid.fps.denum = fps_denum;
		    status = pjmedia_vid_codec_mgr_set_default_param(null, codec_info, codec_param);
			if (status != PJ_SUCCESS) {
				pjsua.LOG.warn("Failed to set default codec parameters: " + pjsua.lookup_error(status));
			}
	    } else {
			pjsua.LOG.warn("Failed to retrieve default codec parameters: " + pjsua.lookup_error(status));
	    }
	    return status == PJ_SUCCESS;
	}

	/**
	 * Only video format details are rendered. Any other detail type logs a warning and yields an
	 * empty string. The type name goes through typeToString, which throws on unknown values.
	 */
	public static String dumpMediaFormat(pjmedia_format format) {
		switch (format.detail_type) {
		case pjmedia_format_detail_type.PJMEDIA_FORMAT_DETAIL_VIDEO:
			return "id: " + FOUR_CC(format.id) + ", type: "
				+ typeToString(format.type)	+ ", "
				+ dumpVideoFormatDetail(format.det.vid);
		default:
			LOG.warn("Unsupported dumpMediaFormat-format: " + format.detail_type);
			return "";
		}
	}
	
	/**
	 * The frame rate is computed as a float, so 30000/1001 prints about 29.97. A zero denominator
	 * gives Infinity or NaN rather than an exception.
	 */
	private static String dumpVideoFormatDetail(pjmedia_video_format_detail det) {
		return "fps: " + ((float) det.fps.num / det.fps.denum)
			+ ", size: " + det.size.w + "x" + det.size.h
			+ ", avg_bps: " + det.avg_bps
			+ ", max_bps: " + det.max_bps;
	}

	/**
	 * Lists the first dec_fmt_id_cnt decoder formats as FourCC text and the first fps_cnt frame
	 * rates as float ratios. The counts come from native data and index the fixed-size arrays.
	 */
	public static String dumpCodecInfo(pjmedia_vid_codec_info ci) {
		StringBuilder sb = new StringBuilder();
		sb.append("  clock_rate = " + ci.clock_rate + ", ");
		sb.append("formats [" + ci.dec_fmt_id_cnt + "] = { ");
		for (int i = 0; i < ci.dec_fmt_id_cnt; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(FOUR_CC(ci.dec_fmt_id[i]));
		}
		sb.append(" }");
		sb.append(", ");
		sb.append("dir = " + dirToString(ci.dir)
				+ ", ");
		sb.append("fps [" + ci.fps_cnt + "] = { ");
		for (int i = 0; i < ci.fps_cnt; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append((float) ci.fps[i].num / ci.fps[i].denum);
		}
		sb.append(" }").append("\n");
		sb.append("  encoding_desc = '" + ci.encoding_desc.getString() + "'").append("\n");
		sb.append("  encoding_name = '" + ci.encoding_name.getString() + "'").append("\n");
		sb.append("  packings = " + ci.packings).append("\n");
		sb.append("  pt = " + ci.pt);
		return sb.toString();
	}
	
	/**
	 * Renders count-prefixed name and value pairs, for example "[2] = { a: 1, b: 2 }".
	 */
	public static String dumpMediaCodecFmtp(pjmedia_codec_fmtp fmtp) {
		StringBuilder sb = new StringBuilder();
		sb.append("[" + fmtp.cnt + "] = { ");
		for (int i = 0; i < fmtp.cnt; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(fmtp.param[i].name.getString())
				.append(": ")
				.append(fmtp.param[i].val.getString());
		}
		sb.append(" }");
		return sb.toString();
	}
	
	/**
	 * Renders the audio codec info and settings on one line, including each encoder and decoder
	 * fmtp pair up to its count.
	 */
	public static String dumpCodecParam(pjmedia_codec_param cp) {
		StringBuilder sb = new StringBuilder();
		sb.append("INFO> pt: " + cp.info.pt);
		sb.append(", avg_bps: " + cp.info.avg_bps);
		sb.append(", max_bps: " + cp.info.max_bps);
		sb.append(", max_rx_frame_size: " + cp.info.max_rx_frame_size);
		sb.append(", clock_rate: " + cp.info.clock_rate);
		sb.append(", channel_count: " + cp.info.channel_cnt);
		sb.append(", pcm_bits_per_sample: " + cp.info.pcm_bits_per_sample);
		
		sb.append(", enc_ptime: " + cp.info.enc_ptime);
		sb.append(", frm_ptime: " + cp.info.frm_ptime);
		sb.append(", fmt_id: " + cp.info.fmt_id);
		
		sb.append(", SETTING> frm_per_pkt: " + cp.setting.frm_per_pkt);
		
		sb.append(", enc_fmtp["+cp.setting.enc_fmtp.cnt+"] = [");
		for (int i = 0; i < cp.setting.enc_fmtp.cnt; i++) {
			sb.append(" [");
			sb.append("name: " + cp.setting.enc_fmtp.param[i].name.getString());
			sb.append(", val: " + cp.setting.enc_fmtp.param[i].val.getString());
			sb.append("}");	
		}
		sb.append(" ]");
		
		sb.append(", dec_fmtp["+cp.setting.dec_fmtp.cnt+"] = [");
		for (int i = 0; i < cp.setting.dec_fmtp.cnt; i++) {
			sb.append(" {");
			sb.append(" name: " + cp.setting.dec_fmtp.param[i].name.getString());
			sb.append(", val: " + cp.setting.dec_fmtp.param[i].val.getString());
			sb.append(" }");
		}
		sb.append(" ]");
		return sb.toString();
	}
	
	/**
	 * Renders the video codec parameters one field per line. Both formats go through
	 * dumpMediaFormat, so a non-video format shows as empty braces.
	 */
	public static String dumpCodecParam(pjmedia_vid_codec_param cp) {
		StringBuilder sb = new StringBuilder();
		sb.append("  dir = " + dirToString(cp.dir)).append("\n");
		sb.append("  enc_fmt = { " + dumpMediaFormat(cp.enc_fmt) + " }").append("\n");
		sb.append("  dec_fmt = { " + dumpMediaFormat(cp.dec_fmt) + " }").append("\n");
		sb.append("  enc_fmtp" + dumpMediaCodecFmtp(cp.enc_fmtp)).append("\n");
		sb.append("  dec_fmtp" + dumpMediaCodecFmtp(cp.dec_fmtp)).append("\n");
		sb.append("  ignore_fmtp = " + cp.ignore_fmtp).append("\n");
		sb.append("  packing = " + cp.packing);
		return sb.toString();
	}

	private static String dumpPortInfo(pjmedia_port_info info) {
		return "name: " + info.name.getString() + ", dir: " + dirToString(info.dir) + ", " + dumpMediaFormat(info.fmt);
	}

	/**
	 * Reads the port's info through unsafe_get_pjmedia_port_info before formatting it.
	 */
	public static String dumpPort(pjmedia_port port) {
		return dumpPortInfo(unsafe_get_pjmedia_port_info(port));
	}

	public static String dumpVidDevPortParam(pjmedia_vid_dev_param param) {
		StringBuilder sb = new StringBuilder();
		sb.append("  cap_id: " + param.cap_id).append("\n");
		sb.append("  clock_rate: " + param.clock_rate).append("\n");
		sb.append("  dir: " + dirToString(param.dir)).append("\n");
		sb.append("  disp_size: " + param.disp_size.w + "x" + param.disp_size.h).append("\n");
		sb.append("  flags: " + param.flags).append("\n");
		sb.append("  fmt: " + dumpMediaFormat(param.fmt)).append("\n");
		sb.append("  native_preview: " + (param.native_preview == PJ_TRUE)).append("\n");
		sb.append("  orient: " + param.orient).append("\n");
		sb.append("  rend_id: " + param.rend_id).append("\n");
		return sb.toString();
	}

	/**
	 * Unlike dirToString, an unknown media type throws IllegalStateException, so any dump that
	 * reaches it can fail on unexpected native data.
	 */
	private static String typeToString(int type) {
		switch (type) {
		case pjmedia_type.PJMEDIA_TYPE_NONE:
			return "PJMEDIA_TYPE_NONE";
		case pjmedia_type.PJMEDIA_TYPE_AUDIO:
			return "PJMEDIA_TYPE_AUDIO";
		case pjmedia_type.PJMEDIA_TYPE_VIDEO:
			return "PJMEDIA_TYPE_VIDEO";
		case pjmedia_type.PJMEDIA_TYPE_APPLICATION:
			return "PJMEDIA_TYPE_APPLICATION";
		case pjmedia_type.PJMEDIA_TYPE_UNKNOWN:
			return "PJMEDIA_TYPE_UNKNOWN";
		default:
			throw new IllegalStateException("Invalid type!: " + type);
		}
	}

	/**
	 * Unknown directions yield a placeholder string instead of throwing, so dumps keep working.
	 */
	private static String dirToString(int dir) {
		switch (dir) {
		case pjmedia_dir.PJMEDIA_DIR_CAPTURE:
			return "PJMEDIA_DIR_CAPTURE";
		case pjmedia_dir.PJMEDIA_DIR_RENDER:
			return "PJMEDIA_DIR_RENDER";
		case pjmedia_dir.PJMEDIA_DIR_ENCODING_DECODING:
			return "PJMEDIA_DIR_ENCODING_DECODING";
		case pjmedia_dir.PJMEDIA_DIR_NONE:
			return "PJMEDIA_DIR_NONE";
		default:
			return "< INVALID DIRECTION >";
		}
	}

	public static String dumpVidPortParam(pjmedia_vid_port_param param) {
		return "active: " + (param.active == PJ_TRUE)
			+ ", vidparam:\n" + dumpVidDevPortParam(param.vidparam);
	}

	/**
	 * Reinterprets the memory at the port's own address as a pjmedia_port_info. The result is
	 * meaningful only if the info structure starts the port structure. read copies the native
	 * bytes into the Java fields at call time.
	 */
	public static pjmedia_port_info unsafe_get_pjmedia_port_info(pjmedia_port port) {

		pjmedia_port_info info = new pjmedia_port_info(port.getPointer());
		info.read();
		return info;

	}

	/**
	 * Packs four characters with c1 in the lowest byte. For example "H264" gives 0x34363248 from
	 * 'H' 0x48, '2' 0x32, '6' 0x36 and '4' 0x34. A char above 0xFF would spill into the
	 * neighbouring byte.
	 */
	public static final int FOUR_CC(char c1, char c2, char c3, char c4) {
		return c4 << 24 | c3 << 16 | c2 << 8 | c1;
	}

	/**
	 * Rejects null and any length other than four before packing.
	 */
	public static final int FOUR_CC(String format) {
		if (format == null || format.length() != 4) {
			throw new IllegalArgumentException("Invalid format name '" + format + "', needs to be four characters");
		}
		return FOUR_CC(format.charAt(0), format.charAt(1), format.charAt(2), format.charAt(3));
	}

	/**
	 * Inverse of the packing: reads the lowest byte first, so 0x34363248 gives "H264". The & 0xff
	 * after each shift discards sign bits from the arithmetic shift.
	 */
	public static final String FOUR_CC(int sig) {
		String name = "";
		name += (char) (sig >> 0 & 0xff);
		name += (char) (sig >> 8 & 0xff);
		name += (char) (sig >> 16 & 0xff);
		name += (char) (sig >> 24 & 0xff);
		return name;
	}

	/**
	 * Volatile so the unsynchronised first check in assertValtatixDevicesSetup sees the value
	 * written inside the lock.
	 */
	static private volatile Boolean valtatix_devices_setup = Boolean.FALSE;
	
	/**
	 * Held in static final fields so the objects handed to native code as callbacks stay reachable
	 * for the life of the class.
	 */
	private static final TVXVideoConsumerMasterCallback video_consumer_master_callback = new TVXVideoConsumerMasterCallback();
	private static final TVXVideoProducerMasterCallback video_producer_master_callback = new TVXVideoProducerMasterCallback();

    /**
     * Makes sure the TVX devices exist, lists up to 20 video devices, and returns the position of
     * the first whose name contains "TVX video consumer". Throws if the enumeration fails or no
     * device matches.
     */
    public static final int lookupValtatixConsumerId() {
		assertValtatixDevicesSetup();
		IntByReference dev_count = new IntByReference(20);
	    pjmedia_vid_dev_info[] video_devices = new pjmedia_vid_dev_info[20];
		int status = pjsua.I.INSTANCE.pjsua_vid_enum_devs(video_devices, dev_count);

		if (PJ_SUCCESS == status) {
			// The loop bound is the count the native call reported, not the array length, so
			// unfilled slots are never read.
			for (int i = 0; i < dev_count.getValue(); i++) {
				pjmedia_vid_dev_info dev_info = video_devices[i];
				if (new String(dev_info.name).contains("TVX video consumer")) {
					return i;
				}
			}
			throw new RuntimeException("Couldn't find the TVX video consumer device");
		} else {
			throw new RuntimeException("Unable to enumerate video devices: "
					+ lookup_error(status));
		}
	}

	/**
	 * Unlike lookupValtatixConsumerId, this does not call assertValtatixDevicesSetup. The producer
	 * device is found only if that setup has already run.
	 */
	public static final int lookupValtatixProducerId() {
		// Same capacity of 20 as the consumer lookup. A device beyond the first 20 cannot be
		// found.
		IntByReference dev_count = new IntByReference(20);
	    pjmedia_vid_dev_info[] video_devices = new pjmedia_vid_dev_info[20];
		int status = pjsua.I.INSTANCE.pjsua_vid_enum_devs(video_devices, dev_count);

		if (PJ_SUCCESS == status) {
			for (int i = 0; i < dev_count.getValue(); i++) {
				pjmedia_vid_dev_info dev_info = video_devices[i];
				if (new String(dev_info.name).contains("TVX video producer")) {
					return i;
				}
			}
			throw new RuntimeException("Couldn't find the TVX video producer device");
		} else {
			throw new RuntimeException("Unable to enumerate video devices: "
					+ lookup_error(status));
		}
	}

	/**
	 * Routes producer frames for this stream to the given callback through the shared master
	 * callback.
	 */
	public static final void addVideoProducerCallback(pjmedia_vid_dev_stream stream, VideoProducerCallback callback) {
		video_producer_master_callback.addCallbackListener(stream, callback);
	}

	/**
	 * True when the master callback returned a non-null value for this stream on removal.
	 */
	public static final boolean removeVideoProducerCallback(pjmedia_vid_dev_stream stream) {
		return video_producer_master_callback.removeCallbackListener(stream) != null;
	}

	/**
	 * Routes consumer frames for this stream to the given callback through the shared master
	 * callback.
	 */
	public static final void addVideoConsumerCallback(pjmedia_vid_dev_stream stream, VideoConsumerCallback callback) {
		video_consumer_master_callback.addCallbackListener(stream, callback);
	}

	public static final boolean removeVideoConsumerCallback(pjmedia_vid_dev_stream stream) {
		return video_consumer_master_callback.removeCallbackListener(stream) != null;
	}

	/**
	 * Stays null until loadLibrary succeeds. disableSdpBandwidthModifier depends on it.
	 */
	private static NativeLibrary sPjsuaLib = null;

	public static native int pjsua_create();

	public static native void pjsua_config_default(pjsua_config cfg);

	public static native int pj_rand();
	
	public static native int pjmedia_transport_close_intern(pjmedia_transport tp);
	
	/**
	 * Turns a pj status code into text followed by the caller's stack trace. The message is read
	 * from a 255-byte buffer up to its first zero byte, or the whole buffer if there is none, and
	 * decoded with the platform charset.
	 */
	public static String lookup_error(int status) {
		byte[] data = new byte[255];
		I.INSTANCE.pj_strerror(status, data, data.length);
		int len = 0;
		for (byte b : data) {
			if (b == 0) {
				break;
			}
			len++;
		}
		StringBuilder sb = new StringBuilder(new String(data, 0, len)).append("\n");
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// Starting at index 2 skips the frames for Thread.getStackTrace and lookup_error itself,
		// so the trace begins at the caller.
		for (int i = 2; i < stack.length; i++) {
			StackTraceElement ste = stack[i];
			sb.append("\tat ").append(ste.getClassName())
			.append(".").append(ste.getMethodName())
			.append(" (").append(ste.getFileName())
			.append(":").append(ste.getLineNumber())
			.append(")\n");
		}
		return sb.toString();
	}

	public static native void pjsua_logging_config_default(pjsua_logging_config log_cfg);

	public static native void pjsua_media_config_default(pjsua_media_config cfg);

	public static native int pjsua_init(pjsua_config ua_cfg, pjsua_logging_config log_cfg, pjsua_media_config media_cfg);

	public static native int pjsua_conf_adjust_tx_level(int slot, float level);

	public static native int pjsua_conf_adjust_rx_level(int slot, float level);

	public static native pjsip_rx_data get_rx_data(pjsip_event e);

	public static native int pjmedia_snd_set_latency(int input_latency_ms, int output_latency_ms);
	public static final int PJSUA_MAX_ACC = 8;
	public static final int PJSUA_MAX_CALLS = 32;
	public static final int PJSUA_ACC_MAX_PROXIES = 8;
	
	public static native void pjsua_transport_config_default(pjsua_transport_config cfg);

	public static native int pjsua_transport_create(int type, pjsua_transport_config cfg, IntByReference p_id);

	public static native int pjsua_codec_set_priority(pj_str_t codec_id, byte priority);

	public static native int pjsua_codec_get_param(pj_str_t codec_id, pjmedia_codec_param param);

	public static native int pjsua_start();

	public static native int pjmedia_aud_dev_get_info(int dev_id, pjmedia_aud_dev_info info);

	/**
	 * The two buffers receive the current capture and playback device ids.
	 */
	public static native int pjsua_get_snd_dev(IntBuffer capture_dev, IntBuffer playback_dev);

	public static native int pjsua_set_snd_dev(int capture_dev, int playback_dev);

	public static native int pjsua_conf_connect(int source_slot, int sink_slot);

	public static native int pjsua_conf_get_signal_level(int slot, IntBuffer tx_level, IntBuffer rx_level);

	public static native int pjsua_call_dial_dtmf(int call_id, pj_str_t digits);

	public static native int pjsua_call_hangup(int call_id, int code, pj_str_t reason, pjsua_msg_data msg_data);

	public static native int pjsua_call_answer(int call_id, int code, pj_str_t reason, pjsua_msg_data msg_data);
	
	public static native int pjsua_call_set_hold(int call_id, pjsua_msg_data msg_data);
	
	public static native int pjsua_call_reinvite(int call_id, int unhold, pjsua_msg_data msg_data);

	public static native int pjsua_call_get_info(int call_id, pjsua_call_info info);

	public static native int pjsua_call_set_user_data(int call_id, IntByReference user_data);

	public static native IntByReference pjsua_call_get_user_data(int call_id);

	public static native int pjsua_acc_set_user_data(int acc_id, IntByReference user_data);

	public static native IntByReference pjsua_acc_get_user_data(int acc_id);

	public static native void pjsua_acc_config_default(pjsua_acc_config cfg);

	public static native int pjsua_acc_add(pjsua_acc_config acc_cfg, int is_default, IntByReference p_id);

	public static native int pjsua_acc_modify(int acc_id, pjsua_acc_config cfg);

	public static native int pjsua_acc_set_registration(int acc_id, int renew);

	public static native int pjsua_acc_get_info(int acc_id, pjsua_acc_info info);

	public static native int pjsua_acc_get_config(int acc_id, pjsua_acc_config acc_cfg);

	public static native int pjsua_call_make_call(int acc_id, pj_str_t dst_uri, pjsua_call_setting opt, IntByReference user_data, pjsua_msg_data msg_data, IntByReference p_call_id);

	public static native int pjsua_call_get_count();

	public static native int pjmedia_tonegen_stop(pjmedia_port port);

	public static native int pjmedia_tonegen_rewind(pjmedia_port port);

	public static native int pjsua_acc_get_count();

	public static native int pjsua_call_get_max_count();

	public static native int pjsua_conf_get_active_ports();

	public static native int pjsua_conf_get_max_ports();

	public static native int pjmedia_aud_dev_count();

	public static native int pjmedia_aud_dev_refresh();

	public static native int pjsua_call_is_active(int call_id);

	public static native int pjsua_call_has_media(int call_id);

	public static native int pjsua_conf_disconnect(int source_slot, int sink_slot);

	public static native int pjsua_acc_del(int acc_id);

	public static native void pjsua_call_hangup_all();

	public static native int pjmedia_session_get_info(pjmedia_session session, pjmedia_session_info info);

	public static native int pjmedia_session_get_stream_stat(pjmedia_session session, int stream_idx, pjmedia_rtcp_stat stat);

	public static native int pjmedia_vid_tee_add_dst_port2(pjmedia_port tee,int index,pjmedia_port port);
	
	public static native short get_PJ_AF_INET();

	public static native short get_PJ_AF_INET6();
	
	public static native int pj_sockaddr_init(int af, pj_sockaddr addr, pj_str_t cp, short port);

	public static native int pjsua_player_create(pj_str_t name, int options, IntByReference p_id);

	public static native int pjsua_player_get_conf_port(int player_id);

	public static native int pjmedia_wav_player_set_eof_cb(pjmedia_port port, Pointer user_data, pjsua_wav_player_on_eof_callback cb);

	public static native int pjsua_destroy();
	
	public static native void pjsua_dump(int detail);
	
	public static native void pj_pool_release(pj_pool_t pool);
	
	public static native int pjmedia_port_destroy(pjmedia_port port);
	
	public static native int pjsua_conf_remove_port(int port_id);
	
	public static native int pjsua_call_get_conf_port(int call_id);
	
	public static native int pjsua_player_destroy(int player_id);

	public static native int pjsua_conf_add_port(pj_pool_t pool, pjmedia_port port, IntBuffer p_id);

	public static native pj_pool_t pjsua_pool_create(String name, NativeLong initial_size, NativeLong resize_quantum);

	public static native int pjsua_call_get_stream_stat(int call_id, int med_idx, pjsua_stream_stat ss);

	public static native int pjmedia_snd_port_disconnect(pjmedia_snd_port snd_port);

	public static native int pjmedia_snd_port_destroy(pjmedia_snd_port port);

	public static native int pjmedia_snd_port_connect(pjmedia_snd_port snd_port, pjmedia_port port);

	public static native int pjsua_vid_dev_count();

	public static native int pjsua_vid_dev_get_info(int id, pjmedia_vid_dev_info info);

	public static native int pjsua_vid_codec_get_param(pj_str_t codec_id, pjmedia_vid_codec_param param);

	public static native int pjsua_vid_codec_set_param(pj_str_t codec_id, pjmedia_vid_codec_param param);

	public static native pj_pool_factory pjsua_get_pool_factory();

	/**
	 * These init functions and the two callback setters below are the native calls that
	 * assertValtatixDevicesSetup makes, each init before its matching setter.
	 */
	public static native int init_tvx_videoconsumer(pj_pool_factory factory);
	public static native int init_tvx_videoproducer(pj_pool_factory factory);

	public static native void set_video_consumer_factory_callback(TVXFactoryCallback cb);
	public static native void set_video_producer_factory_callback(TVXFactoryCallback cb);

	public static native void pjmedia_vid_port_param_default(pjmedia_vid_port_param prm);
	public static native int pjmedia_vid_port_connect(pjmedia_vid_port vp,pjmedia_port port, int port_level);
	public static native int pjmedia_vid_port_disconnect(pjmedia_vid_port vp);
	public static native int pjmedia_vid_port_start(pjmedia_vid_port vp);
	public static native int pjmedia_vid_port_stop(pjmedia_vid_port vp);
	public static native int pjmedia_vid_port_is_running(pjmedia_vid_port vp);
	public static native pjmedia_port pjmedia_vid_port_get_passive_port(pjmedia_vid_port vp);
	public static native pjmedia_vid_dev_stream pjmedia_vid_port_get_stream(pjmedia_vid_port vp);
	public static native void pjmedia_vid_port_destroy(pjmedia_vid_port vp);
	public static native int pjmedia_vid_tee_add_dst_port(pjmedia_port tee, int dst_index, pjmedia_port dst);
	public static native int pjmedia_vid_tee_remove_dst_port(pjmedia_port tee, pjmedia_port dst);
	public static native int pjmedia_vid_dev_default_param(pj_pool_t pool, int dev_id, pjmedia_vid_dev_param param);
	public static native int pjmedia_vid_dev_stream_set_cap(pjmedia_vid_dev_stream vid_dev_stream, int cap, Pointer pval);
	public static native int pjmedia_vid_dev_refresh();
	public static native pjmedia_endpt pjsua_get_pjmedia_endpt();
	public static native int pjmedia_endpt_dump(pjmedia_endpt endpt);
	public static native int pjmedia_vid_stream_start(pjmedia_vid_stream stream);
	public static native int pjmedia_vid_stream_get_stat(pjmedia_vid_stream vid_stream,pjmedia_rtcp_stat stat);
	public static native int pjmedia_vid_stream_reset_stat(pjmedia_vid_stream vid_stream);
	public static native int pjmedia_vid_stream_get_stat_jbuf(pjmedia_vid_stream vid_stream,pjmedia_jb_state state);
	public static native int pjmedia_vid_stream_send_keyframe(pjmedia_vid_stream vid_stream);
	public static native int pjmedia_vid_codec_mgr_get_default_param(pjmedia_vid_codec_mgr vid_codec_mgr,pjmedia_vid_codec_info vid_codec_info,pjmedia_vid_codec_param vid_codec_param);
	public static native int pjmedia_vid_codec_mgr_set_default_param(pjmedia_vid_codec_mgr vid_codec_mgr,pjmedia_vid_codec_info vid_codec_info,pjmedia_vid_codec_param vid_codec_param);
	public static native pjmedia_video_format_detail pjmedia_format_get_video_format_detail(pjmedia_format format,int assert_valid);
	public static native Pointer pjmedia_format_copy(pjmedia_format dst,pjmedia_format src);
	public static native int pjmedia_vid_stream_pause(pjmedia_vid_stream vid_stream,int dir);
	public static native int pjmedia_vid_stream_resume(pjmedia_vid_stream vid_stream,int dir);
	public static native int pjmedia_vid_stream_destroy(pjmedia_vid_stream vid_stream);
	public static native int pjmedia_vid_stream_get_info(pjmedia_vid_stream vid_stream,pjmedia_vid_stream_info vid_stream_info);
	public static native int pjmedia_vid_stream_is_running(pjmedia_vid_stream vid_stream,int dir);
	
    public static final int PJMEDIA_RTCP_RX_SDES_BUF_LEN = 64;
	public static final int PJMEDIA_MAX_SDP_MEDIA = 16;
	public static final int PJ_INET6_ADDRSTRLEN = 46;
	public static final int PJSIP_MAX_PKT_LEN = 4000;
	public static final int PJSIP_MAX_MODULE = 32;
    public static final int PJ_MAX_OBJ_NAME=32;
	public static final int PJ_SOCKADDR_IN_SIN_ZERO_LEN = 8;
	public static final int PJMEDIA_VID_DEV_INFO_FMT_CNT = 64;
	public static final int PJMEDIA_FORMAT_DETAIL_USER_SIZE = 1;
	public static final int PJMEDIA_CODEC_MAX_FMTP_CNT = 16;
	public static final int PJMEDIA_VID_CODEC_MAX_FPS_CNT = 16;
	public static final int PJMEDIA_VID_CODEC_MAX_DEC_FMT_CNT = 8;
    public static final int PJ_MAX_SOCKOPT_PARAMS = 4;
	public static final int PJ_ERR_MSG_SIZE = 80;
	/**
	 * Status value that every success check in this class compares against; any other value is an
	 * error code that can go to lookup_error.
	 */
	public static final int PJ_SUCCESS = 0;
	public static final int PJ_FALSE = 0;
	public static final int PJ_TRUE = 1;
	public static final int PJMEDIA_EAUD_DRIVER = 452031;
	public static final int PJMEDIA_TONEGEN_LOOP = 1;
	public static final int PJSUA_INVALID_ID = -1;
	/**
	 * These two codes make up the list that hasFailedToOpenSoundDevice checks.
	 */
	public static final int PJMEDIA_EAUD_OPENDEV_PA = 469985;
	public static final int PJMEDIA_EAUD_OPENDEV_WMME = 452001;
    public static final int PJ_EUNKNOWN = 70001;
}
