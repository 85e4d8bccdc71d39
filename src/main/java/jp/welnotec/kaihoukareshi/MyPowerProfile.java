package jp.welnotec.kaihoukareshi;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Average draws in mA and the battery capacity in mAh, read from the device's power profile
 * (the hidden com.android.internal.os.PowerProfile) by reflection. A figure the profile does not
 * give stays 0.
 */
public class MyPowerProfile {
	public double batterycapacity;
	public double cpuidle;
	public double[] cpuactives = {0};
	public double wifiactive;
	public double dspaudio;
	public double dspvideo;
	public double screenfull;

	private Object mProfile;

	public MyPowerProfile(Context context) {
		try {
			Class<?> c = Class.forName("com.android.internal.os.PowerProfile");
			mProfile = c.getConstructor(Context.class).newInstance(context);
			batterycapacity = (Double) c.getMethod("getBatteryCapacity").invoke(mProfile);
			cpuidle = power("cpu.idle", null);
			int steps = (Integer) c.getMethod("getNumElements", String.class).invoke(mProfile, "cpu.active");
			if (steps > 0) {
				Method step = c.getMethod("getAveragePower", String.class, int.class);
				cpuactives = new double[steps];
				for (int i = 0; i < steps; i++) {
					cpuactives[i] = (Double) step.invoke(mProfile, "cpu.active", i);
				}
			}
			wifiactive = power("wifi.active", null);
			// Newer profiles keep these figures under other names.
			dspaudio = power("dsp.audio", "audio");
			dspvideo = power("dsp.video", "video");
			screenfull = power("screen.full", "screen.full.display0");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The figure for key, or for newkey when key reads 0.
	 */
	private double power(String key, String newkey) throws Exception {
		Method get = mProfile.getClass().getMethod("getAveragePower", String.class);
		double value = (Double) get.invoke(mProfile, key);
		if (value == 0 && newkey != null) {
			value = (Double) get.invoke(mProfile, newkey);
		}
		return value;
	}
}
