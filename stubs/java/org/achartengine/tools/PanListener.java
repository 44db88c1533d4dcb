// Stand-in for AChartEngine (the project's modified copy), written from the project's calls.
package org.achartengine.tools;

/** Told by GraphicalView of each pan step a drag applies. */
public interface PanListener {
    void panApplied(PanEvent e);
}
