package com.rennofen.muscletriggerpoints.core;

import java.io.Serializable;

/**
 * One muscle's video: its file name on the video server, a thumbnail under assets/muscles/ and the
 * web player address used when the file cannot be played. It travels in Intents, so it is
 * Serializable.
 */
public class MuscleVideoData implements Serializable {
	private String id;
	private String name;
	private String image;
	private String video;
	private String vimeoUrl;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getVideo() {
		return video;
	}
	public void setVideo(String video) {
		this.video = video;
	}
	public String getVimeoUrl() {
		return vimeoUrl;
	}
	public void setVimeoUrl(String vimeoUrl) {
		this.vimeoUrl = vimeoUrl;
	}
}
