/*
 * Holds one muscle record as plain fields: every field has a setter, every field but front has a
 * getter, and nothing is validated or defaulted, so a field never set reads as null.
 */
package com.rennofen.muscletriggerpoints.core;

import java.util.ArrayList;

/**
 * One muscle's texts in the loaded language, its picture file names under assets/muscles/ and its
 * audio file name under assets/audios/en/.
 */
public class MuscleData {
	private String id;
	private String front;
	private String name;
	private String action;
	private String referral;
	private String comment;
	private String origin;
	private String insertion;
	private String nerve;
	private String audio;
	/**
	 * The picture list is kept by reference: setImage stores the caller's list and getImage
	 * returns that same list, so adding or removing names through either one changes this record.
	 */
	private ArrayList<String> image;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setFront(String front) {
		this.front = front;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getReferral() {
		return referral;
	}
	public void setReferral(String referral) {
		this.referral = referral;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getOrigin() {
		return origin;
	}
	public void setOrigin(String origin) {
		this.origin = origin;
	}
	public String getInsertion() {
		return insertion;
	}
	public void setInsertion(String insertion) {
		this.insertion = insertion;
	}
	public String getNerve() {
		return nerve;
	}
	public void setNerve(String nerve) {
		this.nerve = nerve;
	}
	public String getAudio() {
		return audio;
	}
	public void setAudio(String audio) {
		this.audio = audio;
	}
	public ArrayList<String> getImage() {
		return image;
	}
	public void setImage(ArrayList<String> image) {
		this.image = image;
	}
}
