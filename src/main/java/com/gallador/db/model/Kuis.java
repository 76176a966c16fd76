/*
 * Declares private quiz fields with no accessors, so none are readable outside.
 */
package com.gallador.db.model;

public class Kuis {

	private int _id;
	private String idKuis;
	private String question;
	private String answers[ ];
	private int point;
	private boolean isAnswered;
	private boolean isExpired;
}
