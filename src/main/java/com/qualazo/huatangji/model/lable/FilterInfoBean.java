/*
 * Pairs a numeric filter id with an IImageFilter instance, both set by the constructor.
 */
package com.qualazo.huatangji.model.lable;

import HaoRan.ImageFilter.IImageFilter;

public class FilterInfoBean {
	public FilterInfoBean(int filterID, IImageFilter filter) {
		this.filterID = filterID;
		this.filter = filter;
	}
	public int filterID;
	public IImageFilter filter;
}
