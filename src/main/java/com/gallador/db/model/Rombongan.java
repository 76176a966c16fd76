/*
 * Mutable record of one group: a local int id and string fields for the group id, name, creator
 * id, creator name and profile picture, created and updated times, a member summary and a member
 * count. It has only the default constructor, so every string starts as null and _id starts at 0
 * until the setters run.
 */
package com.gallador.db.model;

public class Rombongan {

	/**
	 * Distinct from rombonganId; nothing here links the two.
	 */
	private int _id;
	
	private String rombonganId;
	private String rombonganName;
	private String createdBy;
	private String creatorName;
	private String creatorProfpic;
	private String createdTime;
	private String memberSummary;
	/**
	 * Kept as a string, so counting or sorting by it numerically needs parsing by the caller.
	 */
	private String memberCount;
	private String updatedTime;
	
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getRombonganId() {
		return rombonganId;
	}
	public void setRombonganId(String rombonganId) {
		this.rombonganId = rombonganId;
	}
	public String getRombonganName() {
		return rombonganName;
	}
	public void setRombonganName(String rombonganName) {
		this.rombonganName = rombonganName;
	}
	public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	public String getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}
	public String getCreatorName() {
		return creatorName;
	}
	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}
	public String getCreatorProfpic() {
		return creatorProfpic;
	}
	public void setCreatorProfpic(String creatorProfpic) {
		this.creatorProfpic = creatorProfpic;
	}
	public String getMemberSummary() {
		return memberSummary;
	}
	public void setMemberSummary(String memberSummary) {
		this.memberSummary = memberSummary;
	}
	public String getMemberCount() {
		return memberCount;
	}
	public void setMemberCount(String memberCount) {
		this.memberCount = memberCount;
	}
	public String getUpdatedTime() {
		return updatedTime;
	}
	public void setUpdatedTime(String updatedTime) {
		this.updatedTime = updatedTime;
	}
}
