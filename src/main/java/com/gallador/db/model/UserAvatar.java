package com.gallador.db.model;

/**
 * Name and profile picture of a user: the author of an information, or a user found when
 * inviting group members (statusRombongan is then that user's state in the group).
 */
public class UserAvatar {

	private String userId;
	private String name;
	private String profPic;
	private String statusRombongan;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProfPic() {
		return profPic;
	}

	public void setProfPic(String profPic) {
		this.profPic = profPic;
	}

	public String getStatusRombongan() {
		return statusRombongan;
	}

	public void setStatusRombongan(String statusRombongan) {
		this.statusRombongan = statusRombongan;
	}
}
