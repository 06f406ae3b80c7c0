/*
 * Address-book contact: name, phone and sortKey are public fields, while contact_id is private and
 * can only be set.
 */
package com.qualazo.huatangji.model;

/**
 * 通讯录联系人
 */
public class ContactMember {
	public String contact_name;
	public String contact_phone;
	public String sortKey;
	private int contact_id;

	public String getContact_name() {
		return contact_name;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public void setContact_id(int contact_id) {
		this.contact_id = contact_id;
	}
}
