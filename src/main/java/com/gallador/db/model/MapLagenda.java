/*
 * Mutable record of one map legend entry: its id, name, icon, owning institution, a numeric index
 * and an active flag, plus a separate int id. The five-argument constructor derives the index from
 * the legend id; after that, the setters change each field on its own.
 */
package com.gallador.db.model;

public class MapLagenda {
	
	/**
	 * Neither constructor sets this, so it is 0 until setId is called.
	 */
	private int id;
	private String lagendaId;
	private String lagendaName;
	private Integer lagendaIndex;
	private String lagendaIcon;
	private String institutionId;
	private String institutionName;
	private boolean isActive;
	
	public MapLagenda(){
		
	}

	public MapLagenda(String lagendaId, String lagendaName, String lagendaIcon, String institutionId, String institutionName) {
		
		this.lagendaIcon = lagendaIcon;
		this.lagendaId = lagendaId;
		this.lagendaName = lagendaName;
		// Parses the legend id, so "07" gives index 7; a null or non-numeric id throws
		// NumberFormatException and the object is never built.
		this.lagendaIndex = Integer.parseInt(lagendaId);
		this.institutionId = institutionId;
		this.institutionName = institutionName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLagendaId() {
		return lagendaId;
	}

	/**
	 * Does not update lagendaIndex, so after this call the index may no longer match the id.
	 */
	public void setLagendaId(String lagendaId) {
		this.lagendaId = lagendaId;
	}

	public String getLagendaName() {
		return lagendaName;
	}

	public void setLagendaName(String lagendaName) {
		this.lagendaName = lagendaName;
	}

	public Integer getLagendaIndex() {
		return lagendaIndex;
	}

	public void setLagendaIndex(Integer lagendaIndex) {
		this.lagendaIndex = lagendaIndex;
	}

	public String getLagendaIcon() {
		return lagendaIcon;
	}

	public void setLagendaIcon(String lagendaIcon) {
		this.lagendaIcon = lagendaIcon;
	}

	public String getInstitutionId() {
		return institutionId;
	}

	public void setInstitutionId(String institutionId) {
		this.institutionId = institutionId;
	}

	public String getInstitutionName() {
		return institutionName;
	}

	public void setInstitutionName(String institutionName) {
		this.institutionName = institutionName;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
}
