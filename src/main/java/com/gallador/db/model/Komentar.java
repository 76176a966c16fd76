/*
 * Mutable holder for one comment: its id, text, owner, owner profile picture and time, all kept as
 * strings. It is filled either in one go by the five-argument constructor, or field by field
 * through setters after the empty constructor.
 */
package com.gallador.db.model;

public class Komentar {
	
	private String idKomentar;
	private String isiKomentar;
	private String ownerKomentar;
	private String ownerProfPic;
	private String waktuKomentar;
	
	/**
	 * Leaves every field null until the setters are called.
	 */
	public Komentar(){

	}
	
	public Komentar(String idKomentar, String isiKomentar, String ownerKomentar, String ownerProfPic, String waktuKomentar){
		this.idKomentar = idKomentar;
		this.isiKomentar = isiKomentar;
		this.ownerKomentar = ownerKomentar;
		this.ownerProfPic = ownerProfPic;
		this.waktuKomentar = waktuKomentar;
	}

	public String getIdKomentar() {
		return idKomentar;
	}

	public void setIdKomentar(String idKomentar) {
		this.idKomentar = idKomentar;
	}

	public String getIsiKomentar() {
		return isiKomentar;
	}

	public void setIsiKomentar(String isiKomentar) {
		this.isiKomentar = isiKomentar;
	}

	public String getOwnerKomentar() {
		return ownerKomentar;
	}

	public void setOwnerKomentar(String ownerKomentar) {
		this.ownerKomentar = ownerKomentar;
	}

	/**
	 * The time string is stored as passed, with no parsing or validation.
	 */
	public String getWaktuKomentar() {
		return waktuKomentar;
	}

	public void setWaktuKomentar(String waktuKomentar) {
		this.waktuKomentar = waktuKomentar;
	}

	public String getOwnerProfPic() {
		return ownerProfPic;
	}

	public void setOwnerProfPic(String ownerProfPic) {
		this.ownerProfPic = ownerProfPic;
	}
}
