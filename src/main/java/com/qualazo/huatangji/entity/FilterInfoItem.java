/*
 * Pairs a GPUImage filter with its display name in two public fields.
 */
package com.qualazo.huatangji.entity;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterInfoItem {
	public GPUImageFilter filter;
	public String name;
}
