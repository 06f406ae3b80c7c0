package com.qualazo.huatangji.entity;

/**
 * One item of a reply's "list" (SpecialViewFlowResponseMessage, UserInfoResponseMessage): a
 * slide's id, title and picture URL. No screen reads these yet.
 */
public class SpecialViewFlow {

	private String id;
	private String title;
	private String image;
}
