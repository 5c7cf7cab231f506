package com.alnozo.systeminfo.display.info;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * Provides information about the CPU and processor.
 */
public class CpuInfo {

    /**
     * From API 17 the runtime's processor count is used. Earlier levels count the cpuN entries
     * under sysfs.
     */
    public static int getCpuCount() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return Runtime.getRuntime().availableProcessors();
        else
            return countCpuCores();
    }


    public static String getCpuInfoValue(String key){

        String cpuInfo = readCpuInfo();
        // The text is split on colons and newlines, so a key's value is the token after it:
        // "Hardware\t: X" gives "Hardware\t" and " X". The match uses contains, so the first token
        // holding the key wins. No match returns null, and a match in the final token indexes past
        // the array.
        String[] tokens = cpuInfo.split(":|\\n");
        String value = null;
        for (int i=0;i<tokens.length;i++){
            if (tokens[i].contains(key)){
                value = tokens[i+1];
                break;
            }
        }
        if (value!=null) value=value.trim();
        return value;
    }

    public static String getCpuFrequencyText() {

        float frequency = readCurrentCpuFrequency();

        // -1 means the sysfs read failed. The fallback property may be unset, which shows nothing.
        String frequencyText = -1 == frequency
                ? System.getProperty("bogoMIPS") : String.valueOf(frequency);
        return frequencyText == null ? "" : frequencyText + " MHz";
    }

    public static String getCpuModel() {
        // For one manufacturer the CPU line is matched on "model"; every other device is matched
        // on "Process".
        if (Build.MANUFACTURER.equals("OPPO")) {
            return getCpuInfoValue("model");
        } else {
            return getCpuInfoValue("Process");
        }
    }

    /**
     * Reads the CPU info from /proc/cpuinfo.
     * @return CPU info string.
     */
    private static String readCpuInfo() {
        String result="";
        Process process = null;
        try {
            // Output is decoded per 1024-byte chunk with the default charset and also echoed to
            // stdout. The method returns "" on IOException.
            String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
            ProcessBuilder cmd = new ProcessBuilder(args);

            process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1) {
                System.out.println(new String(buffer, 0, read));
                result = result + new String(buffer, 0, read);
            }
            in.close();
        } catch(IOException ex) {
            ex.printStackTrace();
        } finally {
            // Ends the process and closes its streams, also after a read error.
            if (process != null) process.destroy();
        }
        return result;
    }

    /**
     * Counts the number of cores of the CPU.
     * @return number of cores of the CPU.
     */
    private static int countCpuCores() {
        // Only names like cpu0 or cpu12 count, so cpufreq and cpuidle are skipped. If listFiles
        // returns null, the exception is caught and 1 is reported.
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new FileFilter() {

                public boolean accept(File pathname) {
                    // Check if filename is "cpu", followed by a number
                    if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                        return true;
                    }
                    return false;
                }

            });

            // Return the number of cores (virtual CPU devices)
            return files.length;
        } catch(Exception e) {
            // Default to return 1 core
            return 1;
        }
    }

    /**
     * Reads the current frequency of the first CPU in MHz.
     * @return 	the current frequency (-1 when it could not be read)
     */
    private static float readCurrentCpuFrequency() {
        float frequencyMhz = -1;
        BufferedReader br = null;
        FileReader fr = null;

        // scaling_cur_freq is in kHz, so dividing by 1000 gives MHz: 1512000 becomes 1512.0. Only
        // IOException is handled; a parse failure or a missing line propagates.
        String frequencyPath = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";

        try {
            fr = new FileReader(frequencyPath);
            br = new BufferedReader(fr);

            float frequencyKhz = Float.parseFloat(br.readLine().trim());
            frequencyMhz = frequencyKhz / 1000;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed on every path, including a failed read or parse.
            try {
                if (fr != null) fr.close();
                if (br != null) br.close();
            } catch (IOException e) {
            }
        }

        return frequencyMhz;
    }
}
