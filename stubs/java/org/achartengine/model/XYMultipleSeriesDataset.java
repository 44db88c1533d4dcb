// Stand-in for AChartEngine (the project's modified copy), written from the project's calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The series of one chart, in drawing order; series i is drawn with the renderer's series renderer i. */
public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<XYSeries>();

    public void addSeries(XYSeries serie) {
        series.add(serie);
    }

    public void addSeries(int index, XYSeries serie) {
        series.add(index, serie);
    }

    public void removeSeries(XYSeries serie) {
        series.remove(serie);
    }

    public void removeSeries(int index) {
        series.remove(index);
    }

    public XYSeries[] getSeries() {
        return series.toArray(new XYSeries[series.size()]);
    }

    public XYSeries getSeriesAt(int index) {
        return series.get(index);
    }

    public int getSeriesCount() {
        return series.size();
    }

    public List<XYSeries> getSeriesByTag(String tag) {
        List<XYSeries> tagged = new ArrayList<XYSeries>();
        for (XYSeries serie : series) {
            if (tag == null ? serie.getTag() == null : tag.equals(serie.getTag())) {
                tagged.add(serie);
            }
        }
        return tagged;
    }
}
