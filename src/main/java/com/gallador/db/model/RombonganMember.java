/*
 * Holds one member row: ids, display name, picture and join date as text, with status and
 * moderator flag as ints, all set without checks.
 */
package com.gallador.db.model;

/**
 * A member of a travel group (rombongan_member table). status: -2 left, -1 rejected,
 * 0 invited, 1 active; isModerator is 1 for the group's moderator.
 */
public class RombonganMember {

	private String userId;
	private String rombonganId;
	private String name;
	private String profPic;
	/**
	 * It is 0 when never set, which the code list above reads as invited. Nothing here rejects
	 * values outside -2 to 1.
	 */
	private int status;
	private int isModerator;
	private String dateAdd;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRombonganId() {
		return rombonganId;
	}

	public void setRombonganId(String rombonganId) {
		this.rombonganId = rombonganId;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsModerator() {
		return isModerator;
	}

	public void setIsModerator(int isModerator) {
		this.isModerator = isModerator;
	}

	public String getDateAdd() {
		return dateAdd;
	}

	public void setDateAdd(String dateAdd) {
		this.dateAdd = dateAdd;
	}
}
