/*
 * Stand-in for an outside emulator-detection library that no registry serves (not the real
 * library): a small working check of the device. a(Context) gives "1" when the Build values or
 * the files an emulator leaves show an emulator, else "0".
 */
package diff.strazzere.anti.emulator;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class FindEmulator {

	private static final String[] EMULATOR_FILES = { "/dev/socket/qemud", "/dev/qemu_pipe",
			"/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props" };

	public static String a(Context context) {
		boolean emulator = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for") || Build.HARDWARE.equals("goldfish")
				|| Build.HARDWARE.equals("ranchu") || Build.PRODUCT.startsWith("sdk");
		for (String path : EMULATOR_FILES) {
			if (new File(path).exists()) {
				emulator = true;
			}
		}
		return emulator ? "1" : "0";
	}
}
