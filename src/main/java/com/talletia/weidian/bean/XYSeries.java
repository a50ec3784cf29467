/*
 * Immutable chart point pairing a text label for the x axis with a numeric y value.
 */
package com.talletia.weidian.bean;

/**
 * 折线图的一个点：横轴标签和数值
 */
public class XYSeries {
	private String xLabel;
	private double y;

	public XYSeries(String xLabel, double y) {
		this.xLabel = xLabel;
		this.y = y;
	}

	public String getXLabel() {
		return xLabel;
	}

	public double getY() {
		return y;
	}
}
