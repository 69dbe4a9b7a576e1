/*
 * Answers questions about the OS, architecture, Java version and display scale, using system
 * properties and AWT. Library uses it to pick the native file name, Document uses it at class
 * initialization to log the environment and reject unsupported platforms, and Page and
 * SinglePagePresentation use the scale factor. Every OS and Java test is a prefix match on os.name
 * or java.specification.version. Retina detection runs only on Mac, and it takes a different route
 * on Java 1.6. No state is kept apart from the logger.
 */
package com.teamdev.jxdocument;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is a single source of information about current OS and JVM type/version.
 */
final class PlatformUtil {

    private final static Logger logger = LoggerProvider.getLogger();

    /**
     * Only versions starting with "1.6" match. Newer numbering such as "11" never does.
     */
    private static boolean isJava16() {
        return System.getProperty("java.specification.version").startsWith("1.6");
    }

    /**
     * Checks if the current OS is Windows
     *
     * @return true if Windows
     */
    public static boolean isWindows() {
        // A prefix test, so "Windows 10" and "Windows XP" both count.
        return System.getProperty("os.name").startsWith("Windows");
    }

    /**
     * Checks if the current OS is Mac OS
     *
     * @return true if Mac OS
     */
    public static boolean isMac() {
        return System.getProperty("os.name").startsWith("Mac");
    }

    /**
     * Checks if the current OS is Linux
     *
     * @return true if Linux
     */
    public static boolean isLinux() {
        return System.getProperty("os.name").startsWith("Linux");
    }

    /**
     * Checks if the current arch is 32bit
     *
     * @return true if 32bit
     */
    public static boolean is32BitArch() {
        // Only "x86" and "i386" count as 32-bit. Any other value, such as "amd64", is treated as
        // 64-bit.
        final String arch = System.getProperty("os.arch");
        return "x86".equals(arch) || "i386".equals(arch);
    }

    public static int getScaleFactor() {
        // Returns only 1 or 2. Page multiplies image sizes by it, so a 400x300 request becomes an
        // 800x600 bitmap on Retina, and SinglePagePresentation divides by it when it paints.
        return isRetinaDisplay() ? 2 : 1;
    }

    private static boolean isRetinaDisplay() {
        if (!isMac()) {
            return false;
        }

        // Java 1.6 reads an AWT desktop property, and later versions read the screen device by
        // reflection.
        return isJava16() ? isRetinaWithJava6() : isRetinaWithJava7();
    }

    private static boolean isRetinaWithJava6() {
        try {
            Object o = Toolkit.getDefaultToolkit().getDesktopProperty("apple.awt.contentScaleFactor");
            // Only a Float equal to 2.0 counts, so any other type or value gives false.
            return o != null && o.equals(new Float(2.0));
        } catch (Exception e) {
            // Failures are logged at INFO level and are treated as no Retina display.
            logger.log(Level.INFO, "Failed to read system scale factory with JDK 1.6", e);
        }
        return false;
    }

    private static boolean isRetinaWithJava7() {
        boolean result = false;


        GraphicsEnvironment localGraphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice defaultScreenDevice = localGraphicsEnvironment.getDefaultScreenDevice();
        try {

            // Reads a private field named "scale" from the concrete device class. If the field is
            // absent, getDeclaredField throws, the catch below handles it, and the result stays
            // false.
            Field field = defaultScreenDevice.getClass().getDeclaredField("scale");
            if (field != null) {
                field.setAccessible(true);
                Object scale = field.get(defaultScreenDevice);
                // Only an Integer equal to 2 marks Retina. A value of 3 or a non-Integer value
                // leaves the result false.
                if (scale instanceof Integer && ((Integer) scale).intValue() == 2) {
                    result = true;
                }
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Failed to read system scale factory with JDK 1.7+", e);
        }

        return result;
    }

    public static void checkSupportedPlatform() {
        // Windows is accepted only for the listed name prefixes, while any Mac or Linux name
        // passes. For example, "Windows 11" matches none of the prefixes and is rejected.
        if (!System.getProperty("os.name").startsWith("Windows 7") &&
                !System.getProperty("os.name").startsWith("Windows 8") &&
                !System.getProperty("os.name").startsWith("Windows 10") &&
                !System.getProperty("os.name").startsWith("Windows XP") &&
                !System.getProperty("os.name").startsWith("Windows Server 2008") &&
                !System.getProperty("os.name").startsWith("Windows 2003") &&
                !System.getProperty("os.name").startsWith("Windows Server 2012") &&
                !System.getProperty("os.name").startsWith("Windows Vista") &&
                !PlatformUtil.isMac() &&
                !PlatformUtil.isLinux()) {
            throw new PlatformException(
                    "Unsupported operating system. Supported OS: Windows XP (SP2), 7, 8, 10, Vista, 2003 (SP1), 2008, 2012, Mac OS X & Linux. Current" +
                            " OS: " + System.getProperty("os.name"));
        }

        // Only versions starting with 1.6, 1.7 or 1.8 pass, so "11" throws PlatformException.
        if (!PlatformUtil.isJava16() &&
                !System.getProperty("java.specification.version").startsWith("1.7") &&
                !System.getProperty("java.specification.version").startsWith("1.8")) {
            throw new PlatformException(
                    "Unsupported Java version. Supported versions: JRE 1.6.x-1.8.x. Current" +
                            " version: " + System.getProperty("java.specification.version"));
        }
    }

    public static void logEnvironment() {
        logger.info("OS name: " + System.getProperty("os.name"));
        // Bitness here comes from its own test, where only amd64 and x86_64 print as 64-bit. It is
        // separate from is32BitArch.
        logger.info("JRE version: " + System.getProperty("java.specification.version") + ("amd64".equals(System.getProperty("os.arch")) || "x86_64".equals(System.getProperty("os.arch")) ? " 64-bit" : " 32-bit"));
        // This touches AWT during Document's class initialization, because Document calls
        // logEnvironment there.
        logger.info("Retina Display: " + PlatformUtil.isRetinaDisplay());
    }

}
