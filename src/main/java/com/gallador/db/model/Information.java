/*
 * Holds one information item, filled by setters and read by getters with no checks of its own.
 * Besides the row's own fields, it carries the values of one joined media row and an optional
 * author avatar, so a single object is enough to show an item. type, mediaType and published are
 * plain ints and are never checked against a range. Unset strings are null, and unset numbers are
 * 0.
 */
package com.gallador.db.model;

/**
 * One news item or traveller report, as the information tables hold it: the row itself, the first
 * media joined to it (mediaType, mediaUrl, mediaUrlThumb) and its author's avatar.
 */
public class Information {

	/**
	 * Where an information comes from. The type column stores getCode(), and the codes follow the
	 * order of values(): news 1, peta_mudik 2, twitter 3.
	 */
	public enum Type {
		/**
		 * Each constant passes its code explicitly, so reordering the constants would not change
		 * the stored codes. It would, however, break the ordinal-plus-one match noted above:
		 * peta_mudik has ordinal 1 and code 2. A new constant needs a new, unused code.
		 */
		news(1), peta_mudik(2), twitter(3);

		private final int code;

		Type(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	private String infoId;
	private String sourceId;
	private String categoryId;
	private String emoticon;
	private String jumlahKomen;
	private String title;
	private String contents;
	/**
	 * The position is held as doubles, unlike the string coordinates of the other models, so an
	 * unset position reads as 0.0, 0.0.
	 */
	private double locationLat;
	private double locationLng;
	private String reportBy;
	/**
	 * reportedTime and publishDate are text, and nothing here parses or orders them.
	 */
	private String reportedTime;
	/**
	 * Held as the raw int code, not the enum; map it back by comparing with Type.getCode(). It is
	 * 0 when never set, and 0 matches no Type.
	 */
	private int type;
	private int published;
	private String publishBy;
	private String publishDate;
	private String link;
	private String address;
	/**
	 * It is 0 when never set, which is neither the photo code nor the video code.
	 */
	private int mediaType;
	private String mediaUrl;
	private String mediaUrlThumb;
	private UserAvatar userAvatar;

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getEmoticon() {
		return emoticon;
	}

	public void setEmoticon(String emoticon) {
		this.emoticon = emoticon;
	}

	public String getJumlahKomen() {
		return jumlahKomen;
	}

	public void setJumlahKomen(String jumlahKomen) {
		this.jumlahKomen = jumlahKomen;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public double getLocationLat() {
		return locationLat;
	}

	public void setLocationLat(double locationLat) {
		this.locationLat = locationLat;
	}

	public double getLocationLng() {
		return locationLng;
	}

	public void setLocationLng(double locationLng) {
		this.locationLng = locationLng;
	}

	public String getReportBy() {
		return reportBy;
	}

	public void setReportBy(String reportBy) {
		this.reportBy = reportBy;
	}

	public String getReportedTime() {
		return reportedTime;
	}

	public void setReportedTime(String reportedTime) {
		this.reportedTime = reportedTime;
	}

	/**
	 * A Type code: 1 news, 2 peta_mudik, 3 twitter.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPublished() {
		return published;
	}

	public void setPublished(int published) {
		this.published = published;
	}

	public String getPublishBy() {
		return publishBy;
	}

	public void setPublishBy(String publishBy) {
		this.publishBy = publishBy;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Type of the joined media: 1 photo, 2 video.
	 */
	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getMediaUrlThumb() {
		return mediaUrlThumb;
	}

	public void setMediaUrlThumb(String mediaUrlThumb) {
		this.mediaUrlThumb = mediaUrlThumb;
	}

	/**
	 * May be null when the server sent no author fields.
	 */
	public UserAvatar getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(UserAvatar userAvatar) {
		this.userAvatar = userAvatar;
	}
}
