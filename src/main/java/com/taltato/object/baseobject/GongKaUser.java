package com.taltato.object.baseobject;

/**
 * The employee-offer (员工特惠) account. status: 1 ok, 2 wrong password, 3 unknown name, any
 * other value not verified.
 */
public class GongKaUser {
	private int uid;
//	用户ID
	private int invite;
//	邀请
	private int status;
//	状态

	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getUid() {
		return uid;
	}
	public void setInvite(int invite) {
		this.invite = invite;
	}
	public int getInvite() {
		return invite;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return status;
	}
}
