/*
 * Pairs an achartengine series renderer with the XY series it draws. It can link to another bundle
 * of the same type holding average values. Each link is reached through getAverageBundle.
 */
package com.quaterel.chart.model;

import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class RendererDatasetBundle {
	
	private SimpleSeriesRenderer renderer;
	
	private XYSeries dataset;

	/*
	 * Optional bundle for average values, null unless set.
	 */
	private RendererDatasetBundle averageBundle = null;
	
	/**
	 * Neither argument is checked, so null is stored and returned as given. No average bundle is
	 * attached here.
	 */
	public RendererDatasetBundle(SimpleSeriesRenderer renderer, XYSeries dataset){
		
		this.renderer = renderer;
		this.dataset = dataset;
	}
	
	//***********************************************
	//*************GETTERS AND SETTERS***************
	//***********************************************
	
	public SimpleSeriesRenderer getRenderer() {
		return renderer;
	}

	public void setRenderer(SimpleSeriesRenderer renderer) {
		this.renderer = renderer;
	}

	public XYSeries getDataset() {
		return dataset;
	}

	public void setDataset(XYSeries dataset) {
		this.dataset = dataset;
	}

    public RendererDatasetBundle getAverageBundle() {
        return averageBundle;
    }

    public void setAverageBundle(RendererDatasetBundle averageBundle) {
        this.averageBundle = averageBundle;
    }
	
}
