package jp.welnotec.kaihoukareshi;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * Static memory, CPU and battery figures read from the device. Memory figures are in bytes, CPU
 * figures in percent of the time between two readings, the battery level in percent.
 */
public class MyMemory {
	public static long mFreeMemory;
	public static long mInactiveMemory;
	public static long mActiveMemory;
	public static long mWireMemory;
	public static long mUnknownMemory;
	public static long mTotalMemory;

	/**
	 * The free and inactive figures kept by backup(), which the release ratio compares against.
	 */
	public static long mLastFreeMemory;
	public static long mLastInactiveMemory;

	public static float mUseCPU;
	public static float mIdleCPU;

	public static float mBattery;
	public static String mBatteryStatus = "";

	private static long mLastCPUTotal;
	private static long mLastCPUIdle;
	private static Context mContext;

	private MyMemory() {}

	/**
	 * Reads /proc/meminfo. Wired is what the kernel cannot page out (unevictable, unreclaimable
	 * slab, kernel stacks and page tables); other is what is left of the total.
	 */
	public static void getDetailMemoryInfo() {
		HashMap<String, Long> info = new HashMap<String, Long>();
		try {
			BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"));
			try {
				String line;
				while ((line = br.readLine()) != null) {
					// "MemFree:  123456 kB"
					String[] parts = line.split("[:\\s]+");
					if (parts.length >= 2) {
						info.put(parts[0], Long.parseLong(parts[1]) * 1024);
					}
				}
			} finally {
				br.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		mTotalMemory = get(info, "MemTotal");
		mFreeMemory = get(info, "MemFree");
		mInactiveMemory = get(info, "Inactive");
		mActiveMemory = get(info, "Active");
		mWireMemory = get(info, "Unevictable") + get(info, "SUnreclaim") + get(info, "KernelStack") + get(info, "PageTables");
		mUnknownMemory = Math.max(0, mTotalMemory - mFreeMemory - mInactiveMemory - mActiveMemory - mWireMemory);
	}

	private static long get(HashMap<String, Long> info, String key) {
		Long value = info.get(key);
		return (value == null) ? 0 : value;
	}

	/**
	 * The system's own view of memory. The context is kept for getBatteryInfo().
	 */
	public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
		mContext = context.getApplicationContext();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info;
	}

	/**
	 * Bytes of this process's Java heap in use.
	 */
	public static long getRuntimeMemory() {
		Runtime runtime = Runtime.getRuntime();
		return runtime.totalMemory() - runtime.freeMemory();
	}

	/**
	 * Use and idle share of the CPU time since the previous call, from the "cpu" line of
	 * /proc/stat. The first call measures from boot.
	 */
	public static void getCPUInfo() {
		try {
			BufferedReader br = new BufferedReader(new FileReader("/proc/stat"));
			String line;
			try {
				line = br.readLine();
			} finally {
				br.close();
			}
			// "cpu  user nice system idle iowait irq softirq steal ..."
			String[] parts = line.trim().split("\\s+");
			long total = 0;
			for (int i = 1; i < parts.length && i <= 8; i++) {
				total += Long.parseLong(parts[i]);
			}
			long idle = Long.parseLong(parts[4]) + Long.parseLong(parts[5]);
			long dtotal = total - mLastCPUTotal;
			long didle = idle - mLastCPUIdle;
			mLastCPUTotal = total;
			mLastCPUIdle = idle;
			if (dtotal > 0) {
				mIdleCPU = 100.0f * didle / dtotal;
				mUseCPU = 100.0f - mIdleCPU;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Level and state from the sticky battery broadcast, through the context getMemoryInfo()
	 * kept.
	 */
	public static void getBatteryInfo() {
		if (mContext == null) {
			return;
		}
		Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			return;
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		mBattery = (scale > 0) ? 100.0f * level / scale : 0;
		switch (battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)) {
			case BatteryManager.BATTERY_STATUS_CHARGING:
				mBatteryStatus = "充電中";
				break;
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
				mBatteryStatus = "放電中";
				break;
			case BatteryManager.BATTERY_STATUS_FULL:
				mBatteryStatus = "満充電";
				break;
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				mBatteryStatus = "充電していません";
				break;
			default:
				mBatteryStatus = "不明";
				break;
		}
	}

	/**
	 * Keeps the current free and inactive figures as the "last" ones.
	 */
	public static void backup() {
		mLastFreeMemory = mFreeMemory;
		mLastInactiveMemory = mInactiveMemory;
	}
}
