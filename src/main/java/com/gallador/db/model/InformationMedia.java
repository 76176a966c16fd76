/*
 * Holds one media file of an information, filled through setters with no checks. infoId holds the
 * id of the information it belongs to. fileName, filePath and fileThumb describe the file and its
 * thumbnail as text, and they stay null until set.
 */
package com.gallador.db.model;

/**
 * One photo or video of an information (information_media, _draft and _temp rows).
 * type is 1 for a photo and 2 for a video.
 */
public class InformationMedia {

	private String infoMediaId;
	private String infoId;
	private String caption;
	private String description;
	private String fileName;
	private String filePath;
	private String fileThumb;
	/**
	 * When unset, type is 0, which is neither the photo code (1) nor the video code (2). Nothing
	 * here rejects other values.
	 */
	private int type;
	private String uploadBy;
	/**
	 * uploadBy and uploadTime are stored as given text; nothing here parses the time.
	 */
	private String uploadTime;

	public String getInfoMediaId() {
		return infoMediaId;
	}

	public void setInfoMediaId(String infoMediaId) {
		this.infoMediaId = infoMediaId;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileThumb() {
		return fileThumb;
	}

	public void setFileThumb(String fileThumb) {
		this.fileThumb = fileThumb;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUploadBy() {
		return uploadBy;
	}

	public void setUploadBy(String uploadBy) {
		this.uploadBy = uploadBy;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}
}
