/*
 * Wraps one PicEntity as an avatar, exposed through a getter and setter.
 */
package com.qualazo.huatangji.entity;

public class AvatarEntity {

	private PicEntity avatar;

	public PicEntity getAvatar() {
		return avatar;
	}

	public void setAvatar(PicEntity avatar) {
		this.avatar = avatar;
	}
}
