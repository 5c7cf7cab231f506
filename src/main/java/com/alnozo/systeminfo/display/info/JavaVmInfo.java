/*
 * Returns JVM system properties as strings, one per method; a property the runtime does not set
 * comes back as null, which fillJavaVmInfo passes straight to its view.
 */
package com.alnozo.systeminfo.display.info;

/**
 * Provides information about the Java VM.
 */
public class JavaVmInfo {

    public static String getVmVersion() {
        return System.getProperty("java.vm.version");
    }

    public static String getClassVersion() {
        return System.getProperty("java.class.version");
    }

    public static String getVmVendor() {
        return System.getProperty("java.vm.vendor");
    }

    public static String getJavaHome() {
        return System.getProperty("java.home");
    }

    public static String getVmSpecName() {
        return System.getProperty("java.vm.specification.name");
    }

    public static String getRuntimeVersion() {
        return System.getProperty("java.runtime.version");
    }

}
