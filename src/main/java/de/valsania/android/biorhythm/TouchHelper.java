/*
 * Classifies a swipe from (x1, y1) to (x2, y2) as left, right or none by its angle.
 */
package de.valsania.android.biorhythm;

public class TouchHelper {

    public enum DIRECTION {
        none, left, right
    }

    public static DIRECTION getSlope(float x1, float y1, float x2, float y2) {
        // y1 - y2 flips screen y so that up is positive. Only swipes within 45° of horizontal
        // count.
        double angle = Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));
        if (angle >= 135 && angle <= 180 || angle < -135 && angle >= -180) return DIRECTION.left;
        else if (angle > -45 && angle <= 45) return DIRECTION.right;
        return DIRECTION.none;
    }
}
