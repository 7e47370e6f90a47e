/*
 * Maps two axis readings to 0, 90, 180 or 270, with the larger-magnitude axis deciding; for
 * example, x=5, y=1 gives 270, and x=1, y=-8 gives 180.
 */
package com.galbeto.threefan.view.camera;

public class AngleUtil {

    public static int getSensorAngle(float x, float y) {
        if (Math.abs(x) > Math.abs(y)) {
            if (x > 4) {
                return 270;
            } else if (x < -4) {
                return 90;
            }
            return 0;
        } else {
            if (y > 7) {
                return 0;
            } else if (y < -7) {
                return 180;
            }
            return 0;
        }
    }
}
