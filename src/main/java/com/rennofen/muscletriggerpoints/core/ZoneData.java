package com.rennofen.muscletriggerpoints.core;

import java.util.ArrayList;

/**
 * One body zone: its name in the loaded language and the ids of the muscles it holds.
 */
public class ZoneData {
	private String id;
	private String front;
	private String name;
	private ArrayList<String> muscle;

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
	public ArrayList<String> getMuscle() {
		return muscle;
	}
	public void setMuscle(ArrayList<String> muscle) {
		this.muscle = muscle;
	}
}
