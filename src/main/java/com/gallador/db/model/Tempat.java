/*
 * Mutable record of one place type entry, with an id, name, icon, numeric type and active flag,
 * plus a separate int id.
 */
package com.gallador.db.model;

public class Tempat {
	
	private int id;
	private String tempatId;
	private String tempatName;
	private String tempatIcon;
	/**
	 * This is a boxed Integer, so it can be null, and unboxing a null result of getTempatType
	 * throws NullPointerException.
	 */
	private Integer tempatType;
	private boolean isActive;
	
	public Tempat(){
		
	}

	/**
	 * Sets only the four given fields; id stays 0 and isActive stays false until their setters
	 * run.
	 */
	public Tempat(String tempatId, String tempatName, String tempatIcon, Integer tempatType) {
		
		this.tempatId = tempatId;
		this.tempatName = tempatName;
		this.tempatIcon = tempatIcon;
		this.tempatType = tempatType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTempatId() {
		return tempatId;
	}

	public void setTempatId(String tempatId) {
		this.tempatId = tempatId;
	}

	public String getTempatName() {
		return tempatName;
	}

	public void setTempatName(String tempatName) {
		this.tempatName = tempatName;
	}

	public String getTempatIcon() {
		return tempatIcon;
	}

	public void setTempatIcon(String tempatIcon) {
		this.tempatIcon = tempatIcon;
	}

	public Integer getTempatType() {
		return tempatType;
	}

	public void setTempatType(Integer tempatType) {
		this.tempatType = tempatType;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
}
