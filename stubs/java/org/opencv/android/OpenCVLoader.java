// Stand-in for OpenCV's Android loader: the Android half of OpenCV cannot run on a JVM, so this
// loads the desktop natives bundled in the served org.openpnp:opencv jar instead.
package org.opencv.android;

import nu.pattern.OpenCV;

public class OpenCVLoader {

    /** Loads the OpenCV natives; returns false if they could not be loaded. */
    public static boolean initDebug() {
        try {
            OpenCV.loadLocally();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
