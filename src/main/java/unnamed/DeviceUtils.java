/*
 * Reports device facts read from the Linux filesystem, namely CPU core count and total RAM, and
 * builds paths under the storage directory from BitmapRecycler.getStorageDir. Both hardware probes
 * fall back to fixed values when reading fails.
 */
package unnamed;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Pattern;

public class DeviceUtils {
    // 리소스 폴더명
    private static String resourceFolder = "FotobeautyEngineResource";

    public static String getResourceDir(Context context) {
        return BitmapRecycler.getStorageDir(context).getAbsolutePath();
    }

    private static String getResourceRoot(Context context) {
        return BitmapRecycler.getStorageDir(context).getAbsolutePath();
    }


    /**
     * Joins root and path with a slash: for "masks/a.png" the result is root + "/masks/a.png".
     */
    public static String resolveResourcePath(Context context, String path) {

        return getResourceRoot(context) + "/" + path;
    }

    /**
     * CPU core-numbers 찾기
     */
    public static int countCpuCores() {
        class CpuDirFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                return Pattern.matches("cpu[0-9]+", pathname.getName());
            }
        }

        // Counts only entries named cpu followed by digits, so cpufreq or cpuidle are skipped; if
        // listing fails, listFiles gives null and the NullPointerException is caught, returning 1.
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuDirFilter());
            // Return the number of cores (virtual CPU devices)
            return files.length;
        } catch (Exception e) {
            Crashlytics.logException(e);
            // Default to return 1 core
            return 1;
        }
    }

    /**
     * 전체 메모리 용량 찾기 (MEGA BYTES)
     */
    public static int getTotalMemoryMb() {
        try {
            // Reads only the first line, such as "MemTotal: 3882516 kB"; splitting at ':' and 'k'
            // and removing spaces leaves "3882516", and dividing by 1024 gives 3791 MB.
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();
            reader.close();

            String[] firstLine = load.split(":");
            double totalRAM = Integer.parseInt(firstLine[1].split("k")[0].replace(" ", ""));

            return (int) (totalRAM / 1024.0);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return 1024;
    }
}
