/*
 * Serves frames to capture-side video streams from Java handlers, one per stream. Only the
 * get-frame slot does work: it finds the handler for the calling stream in a concurrent map, lets
 * it fill the frame, and marks the frame as video. Parameter reads, capability reads and changes,
 * and frame puts always return PJ_EUNKNOWN. Get-frame also returns PJ_EUNKNOWN when no handler is
 * registered.
 */
package se.valtatix.pjsua.custom;

import com.sun.jna.Pointer;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.pjsua.pjmedia_frame;
import se.valtatix.pjsua.pjmedia_vid_dev_param;
import se.valtatix.pjsua.pjmedia_vid_dev_stream;
import se.valtatix.pjsua.pjsua;

final public class TVXVideoProducerMasterCallback extends TVXFactoryCallback {
	
	private ConcurrentHashMap<pjmedia_vid_dev_stream, VideoProducerCallback> callbacks = new ConcurrentHashMap<pjmedia_vid_dev_stream, VideoProducerCallback>();
	
	private static final Logger LOG = LoggerFactory.getLogger(TVXVideoProducerMasterCallback.class);
	
	public TVXVideoProducerMasterCallback() {
		stream_get_param = new stream_get_param_callback() {
			
			@Override
			public int apply(pjmedia_vid_dev_stream strm, pjmedia_vid_dev_param param) {
				LOG.info("Producer: Getting parameter");
				return pjsua.PJ_EUNKNOWN;
			}
		};
		stream_get_cap = new stream_get_cap_callback() {
			
			@Override
			public int apply(pjmedia_vid_dev_stream strm, int cap, Pointer value) {
				LOG.info("Producer: Getting capability: "+cap);
				return pjsua.PJ_EUNKNOWN;
			}
		};
		stream_set_cap = new stream_set_cap_callback() {
			
			@Override
			public int apply(pjmedia_vid_dev_stream strm, int cap, Pointer value) {
				LOG.info("Producer: Setting capability: "+cap);
				return pjsua.PJ_EUNKNOWN;
			}
		};
		stream_get_frame = new stream_get_frame_callback() {
			
			@Override
			public int apply(pjmedia_vid_dev_stream strm,
			        pjmedia_frame frame) {
				VideoProducerCallback cb = callbacks.get(strm);
				int status = pjsua.PJ_EUNKNOWN;

				if (cb != null) {
                    // An exception from the handler is printed and reported as PJ_EUNKNOWN instead
                    // of reaching native code. In that case the frame type stays as the handler
                    // left it.
                    try {
						cb.onGetFrame(frame);
						// This runs after the handler returns, so any type the handler wrote is
						// replaced with the video frame type.
						frame.type = pjsua.PJMEDIA_FRAME_TYPE_VIDEO;
						status = pjsua.PJ_SUCCESS;
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
				}
				
				return status;
			}
		};
		stream_put_frame = new stream_put_frame_callback() {
			
			@Override
			public int apply(pjmedia_vid_dev_stream strm, pjmedia_frame frame) {
				return pjsua.PJ_EUNKNOWN;
			}
		};
	}
	
	public void addCallbackListener(pjmedia_vid_dev_stream video_device_stream, VideoProducerCallback callback) {
		// The first handler registered for a stream wins, and later ones are ignored until
		// removeCallbackListener drops it.
		if (!callbacks.containsKey(video_device_stream)) {
			callbacks.put(video_device_stream, callback);
		}
	}
	
	public VideoProducerCallback removeCallbackListener(pjmedia_vid_dev_stream video_device_stream) {
		return callbacks.remove(video_device_stream);
	}
}
