package com.qualazo.huatangji.entity;

import java.util.ArrayList;

/**
 * A note's cover picture and its text labels.
 */
public class DefaultImage {

	private PicEntity picture;
	private ArrayList<LableItem> labels;

	public PicEntity getPicture() {
		return picture;
	}

	public ArrayList<LableItem> getLabels() {
		return labels;
	}

	/**
	 * left and top are fractions of the picture's width, for example "0.352".
	 */
	public static class LableItem {
		private String left;
		private String top;
		private String text;

		public String getLeft() {
			return left;
		}

		public String getTop() {
			return top;
		}

		public String getText() {
			return text;
		}
	}
}
