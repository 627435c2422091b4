/*
 * Wraps a native audio device record along with the index it was listed under. It exposes the
 * device's input and output counts, name and driver, and decodes its capability bit mask into
 * readable names.
 */
package se.valtatix.phone;

import java.util.ArrayList;
import java.util.List;

import se.valtatix.pjsua.pjmedia_aud_dev_cap;
import se.valtatix.pjsua.pjmedia_aud_dev_info;

public class AudioDevice {

	protected AudioDevice(int id, pjmedia_aud_dev_info info) {
		this.mId = id;
		this.mInfo = info;
	}

	public int getInputCount() {
		return mInfo.getInput_count();
	}

	public int getOutputCount() {
		return mInfo.getOutput_count();
	}

	public String getName() {
		return mInfo.getName();
	}

	public String getDriver() {
		return mInfo.getDriver();
	}

	public int getId() {
		return mId;
	}

	/**
	 * Tests bits 0 to 31 of the caps mask. For example, caps 0b111 yields the names for bits 0, 1
	 * and 2. Bits without a name are skipped.
	 */
	public List<String> listCapabilities() {
		ArrayList<String> caps = new ArrayList<String>();
		for (int i = 0; i < 32; i++) {
			int mask = mInfo.caps & (1 << i);
			if (mask != 0) {
				String cap = pjmedia_aud_dev_cap.get_cap_name(1 << i);
				if (cap != null) {
					caps.add(cap);
				}
			}
		}
		return caps;
	}

	/**
	 * Builds a one-line summary such as "3 - driver/name (Input: 2, Output: 0, Caps: [...])".
	 * Because it calls listCapabilities, every call rescans all 32 mask bits.
	 */
	public String toString() {
		return mId + " - " + getDriver() + "/" + getName() + " (Input: "
				+ getInputCount() + ", Output: " + getOutputCount() + ", Caps: "
				+ listCapabilities() + ")";
	}

	private final int mId;
	private final pjmedia_aud_dev_info mInfo;
}
