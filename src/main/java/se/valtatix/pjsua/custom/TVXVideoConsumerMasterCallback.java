/*
 * Routes native callbacks from display-side video streams to Java handlers, one per stream. One
 * instance fills all five table slots. Each callback looks up the handler for the calling stream
 * in a concurrent map, so many streams can share this table while handlers are added or removed
 * from other threads. A stream whose handler is not yet registered gets PJ_EUNKNOWN from every
 * call. Capability reads and frame gets are not served and always return PJ_EUNKNOWN.
 */
package se.valtatix.pjsua.custom;

import com.sun.jna.Pointer;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.pjsua.pjmedia_format;
import se.valtatix.pjsua.pjmedia_frame;
import se.valtatix.pjsua.pjmedia_vid_dev_cap;
import se.valtatix.pjsua.pjmedia_vid_dev_param;
import se.valtatix.pjsua.pjmedia_vid_dev_stream;
import se.valtatix.pjsua.pjsua;

final public class TVXVideoConsumerMasterCallback extends TVXFactoryCallback {
	
	private ConcurrentHashMap<pjmedia_vid_dev_stream, VideoConsumerCallback> callbacks = new ConcurrentHashMap<pjmedia_vid_dev_stream, VideoConsumerCallback>();
	
	private static Logger LOG = LoggerFactory.getLogger(TVXVideoConsumerMasterCallback.class);
	
	public TVXVideoConsumerMasterCallback() {
		stream_get_param = new stream_get_param_callback() {
			
			@Override
			public int apply(pjmedia_vid_dev_stream strm, pjmedia_vid_dev_param param) {
				LOG.info("Consumer: Getting parameter");
				VideoConsumerCallback cb = callbacks.get(strm);
				if (cb != null)
					if (cb.getParam(param))
						return pjsua.PJ_SUCCESS;
				return pjsua.PJ_EUNKNOWN;
			}
		};
		stream_get_cap = new stream_get_cap_callback() {
			
			@Override
			public int apply(pjmedia_vid_dev_stream strm, int cap, Pointer value) {
				LOG.info("Consumer: Getting capability "+cap);
				return pjsua.PJ_EUNKNOWN;
			}
		};
		stream_set_cap = new stream_set_cap_callback() {
			
			@Override
			public int apply(pjmedia_vid_dev_stream strm, int cap, Pointer value) {
				LOG.info("Consumer: Setting capability "+cap);
				VideoConsumerCallback cb = callbacks.get(strm);
				int status = pjsua.PJ_EUNKNOWN;
				if (cb != null) {
					if (cap == pjmedia_vid_dev_cap.FORMAT) {
						// Only the FORMAT capability is handled: read() copies the native memory
						// at value into the structure's fields, and the handler's boolean decides
						// between PJ_SUCCESS and PJ_EUNKNOWN.
						pjmedia_format format = new pjmedia_format(value);
				        format.read();
						if (cb.onFormat(format)) {
							status = pjsua.PJ_SUCCESS;
						}
					} else {
						LOG.warn("Unsupported capability: "+cap);
					}
				} else {
					LOG.warn("No callback to handle format change");
				}
				return status;
			}
		};
		stream_put_frame = new stream_put_frame_callback() {
			
			@Override
			public int apply(pjmedia_vid_dev_stream strm,
			        pjmedia_frame frame) {
				VideoConsumerCallback cb = callbacks.get(strm);
				int status = pjsua.PJ_EUNKNOWN;
				if (cb != null) {
                    // An exception from the handler is caught and printed instead of being thrown
                    // back into the native caller, and the frame then reports PJ_EUNKNOWN.
                    try {
    					cb.onPutFrame(frame);
    					status = pjsua.PJ_SUCCESS;
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
				}
				return status;
			}
		};
		stream_get_frame = new stream_get_frame_callback() {
			
			@Override
			public int apply(pjmedia_vid_dev_stream strm,
			        pjmedia_frame frame) {
				return pjsua.PJ_EUNKNOWN;
				
			}
		};
	}
	public void addCallbackListener(pjmedia_vid_dev_stream video_device_stream, VideoConsumerCallback callback) {
		// A stream that already has a handler keeps it, and a second registration is ignored. To
		// replace a handler, call removeCallbackListener first.
		if (!callbacks.containsKey(video_device_stream)) {
			callbacks.put(video_device_stream, callback);
		}
	}
	
	public VideoConsumerCallback removeCallbackListener(pjmedia_vid_dev_stream video_device_stream) {
		return callbacks.remove(video_device_stream);
	}
}
