/*
 * Stand-in for an outside emulator-detection library that no registry serves (not the real
 * library): a small working check of the device. a(Context) gives "1" when the Build values or
 * the emulator's pipe device show an emulator, else "0".
 */
package diff.strazzere.anti.emulator;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class FindEmulator {

	public static String a(Context context) {
		boolean emulator = Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.equals("goldfish")
				|| Build.HARDWARE.equals("ranchu") || new File("/dev/goldfish_pipe").exists();
		return emulator ? "1" : "0";
	}
}
