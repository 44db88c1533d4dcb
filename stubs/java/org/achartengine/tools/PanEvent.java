// Stand-in for AChartEngine (the project's modified copy), written from the project's calls.
package org.achartengine.tools;

/** One pan step: the touch's x in pixels before and after it. */
public class PanEvent {
    private final double oldX;
    private final double newX;

    public PanEvent(double oldX, double newX) {
        this.oldX = oldX;
        this.newX = newX;
    }

    public double getOldX() {
        return oldX;
    }

    public double getNewX() {
        return newX;
    }
}
