/*
 * Lists the platform's video capture devices and wraps each usable one as a Mac or Linux capture
 * device. The constructor refreshes the device list right away through the base class. Enumeration
 * runs inside a Callable handed to pjsua.syncOnRegistered. Devices are filtered by name before
 * they are wrapped, and the caller gets an unmodifiable list.
 */
package se.valtatix.phone;

import com.sun.jna.Platform;
import com.sun.jna.ptr.IntByReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import se.valtatix.pjsua.pj_pool_t;
import se.valtatix.pjsua.pjmedia_vid_dev_info;
import se.valtatix.pjsua.pjsua;

public class PjmediaCapturer extends VideoCapturer{

    public PjmediaCapturer(pj_pool_t pool) {
        super(pool);

        refreshCapturerDevices();
    }

    @Override
    protected List<CaptureDevice> listCapturerDevices() {
        final ArrayList<CaptureDevice> list = new ArrayList<CaptureDevice>();
        pjsua.syncOnRegistered(new Callable<Void>() {
            public Void call() throws Exception {

                for (pjmedia_vid_dev_info info : _listDevices()) {
                    // Trimmed first, so a name such as " default " still matches the exact
                    // comparisons below.
                    final String name = info.getName().trim();
                    // Skip TVX and default devices. Colorbar devices are skipped,
                    // unless colorbar usage is enabled; then only the plain generator is skipped.
                    boolean colorbarUsage = !name.contains("Colorbar");
                    if (VideoCapturer.getColorbarDeviceUsage())
                        colorbarUsage = !name.equals("Colorbar generator");

                    if (!name.contains("TVX") && !name.equals("default") && colorbarUsage) {

                        if (Platform.isMac()) {
                            list.add(new MacCaptureDevice(getPool(), info));
                        } else if (Platform.isLinux()) {
                            list.add(new LinuxCaptureDevice(getPool(), info));
                        } else {
                            // Thrown on the first device that passes the filter, so an unsupported
                            // platform with no such device returns an empty list instead.
                            throw new RuntimeException("Unsupported platform '" + System.getProperty("os.name") + "'");
                        }

                    }
                }
                return null;
            }
        });

        return Collections.unmodifiableList(list);
    }

    private List<pjmedia_vid_dev_info> _listDevices() {
        // The array is sized by the reported device count, and the enumeration call writes back
        // how many entries it filled.
        final pjmedia_vid_dev_info[] info = new pjmedia_vid_dev_info[pjsua.pjsua_vid_dev_count()];
        final IntByReference len = new IntByReference(info.length);
        final int status = pjsua.I.INSTANCE.pjsua_vid_enum_devs(info, len);
        if (status == 0) {
            // The sublist is a view cut to the filled length, so any unfilled slots are left out;
            // a nonzero status gives an empty list.
            return Arrays.asList(info).subList(0, len.getValue());
        } else {
            return new ArrayList<pjmedia_vid_dev_info>();
        }
    }
}
