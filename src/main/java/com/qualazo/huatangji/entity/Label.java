/*
 * Setters only, with no getters. Position, size and screen_width are all kept as Strings, so
 * callers turn numbers into text before setting them.
 */
package com.qualazo.huatangji.entity;

/**
 * A text label placed on a picture being posted.
 */
public class Label {

	private String left;
	private String top;
	private String text;
	private String width;
	private String height;
	private String screen_width;

	public void setLeft(String left) {
		this.left = left;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setScreen_width(String screen_width) {
		this.screen_width = screen_width;
	}
}
