/*
 * Holds the values of one list entry through getters and setters. Each accessor reads or writes
 * exactly one field, and nothing is derived or cross-checked. Related fields such as size and
 * sizeText, or lastUpdated and dateText, agree only if the caller sets both.
 */
package us.renmeto.model;

/**
 * Plain mutable holder with no validation or locking. Unset strings are null, numbers are zero and
 * flags are false. Rating accepts any double, and duration is kept as a long without a unit check.
 * genre, trackNumber and hidden have setters but no getters here.
 *
 * The same class also holds an installed app for the app lists: label, package, version, install
 * time, size and its text, location (0 movable, 1 on SD, 2 internal only) and the list flags.
 * description has only a setter; highlighted and locked have only getters.
 */
public final class AppInfo {
	/**
	 * These are the track fields, and no accessor for the app fields below reads or writes any of
	 * them, nor the reverse.
	 */
	private String	genre, releaseDate, coverUrl, title, album, lyrics, artist;
	private long	duration;
	private int		trackNumber, playCount;
	private boolean	favorite, explicit, downloaded, hidden, live, cached;
	private double	rating;

	/**
	 * sizeText, dateText and apkSize are free strings: setting size or lastUpdated does not
	 * reformat them, and setting them does not parse a number.
	 */
	private String	label, packageName, versionName, sizeText, dateText, sourceDir, description, apkSize;
	private long	lastUpdated;
	private int		versionCode, location;
	private boolean	externalStorage, ignored, selected, disabled, highlighted, locked, sizeLoaded;
	private double	size;

	/**
	 * getTitle never falls back to label, nor getLabel to title, so an entry with only a title set
	 * returns null from getLabel.
	 */
	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getArtist() {
		return artist;
	}

	public final void setArtist(String artist) {
		this.artist = artist;
	}

	public final String getAlbum() {
		return album;
	}

	public final void setAlbum(String album) {
		this.album = album;
	}

	public final void setTrackNumber(int trackNumber) {
		this.trackNumber = trackNumber;
	}

	public final void setGenre(String genre) {
		this.genre = genre;
	}

	public final String getReleaseDate() {
		return releaseDate;
	}

	public final void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public final String getCoverUrl() {
		return coverUrl;
	}

	public final void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public final double getRating() {
		return rating;
	}

	public final void setRating(double rating) {
		this.rating = rating;
	}

	public final String getLyrics() {
		return lyrics;
	}

	public final void setLyrics(String lyrics) {
		this.lyrics = lyrics;
	}

	public final void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * Returns 0 on a new instance, the same value a caller sees after setting a duration of zero.
	 */
	public final long getDuration() {
		return duration;
	}

	public final void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public final boolean isFavorite() {
		return favorite;
	}

	public final void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	/**
	 * setPlayCount replaces the count and there is no increment, so counting plays means reading,
	 * adding and writing back, which is not atomic across threads.
	 */
	public final int getPlayCount() {
		return playCount;
	}

	public final boolean isExplicit() {
		return explicit;
	}

	public final void setExplicit(boolean explicit) {
		this.explicit = explicit;
	}

	public final boolean isDownloaded() {
		return downloaded;
	}

	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public final boolean isLive() {
		return live;
	}

	public final void setLive(boolean live) {
		this.live = live;
	}

	public final void setCached(boolean cached) {
		this.cached = cached;
	}

	public final boolean isCached() {
		return cached;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final String getPackageName() {
		return packageName;
	}

	/**
	 * The name is stored as given, null included, and nothing here checks that it names an
	 * installed package.
	 */
	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public final String getVersionName() {
		return versionName;
	}

	public final void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public final void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public final long getLastUpdated() {
		return lastUpdated;
	}

	public final void setLastUpdated(long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	/**
	 * Returns 0.0 until setSize is called, which reads the same as a real size of zero.
	 */
	public final double getSize() {
		return size;
	}

	public final void setSize(double size) {
		this.size = size;
	}

	public final String getSizeText() {
		return sizeText;
	}

	public final void setSizeText(String sizeText) {
		this.sizeText = sizeText;
	}

	public final String getDateText() {
		return dateText;
	}

	public final void setDateText(String dateText) {
		this.dateText = dateText;
	}

	public final String getSourceDir() {
		return sourceDir;
	}

	public final void setSourceDir(String sourceDir) {
		this.sourceDir = sourceDir;
	}

	/**
	 * Kept apart from location: changing one leaves the other as it was, so the two can disagree
	 * unless the caller sets both.
	 */
	public final boolean isExternalStorage() {
		return externalStorage;
	}

	public final void setExternalStorage(boolean externalStorage) {
		this.externalStorage = externalStorage;
	}

	public final int getLocation() {
		return location;
	}

	/**
	 * Any int is stored, with no range check against the codes the class comment lists.
	 */
	public final void setLocation(int location) {
		this.location = location;
	}

	public final boolean isIgnored() {
		return ignored;
	}

	public final void setIgnored(boolean ignored) {
		this.ignored = ignored;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Reads the disabled flag that setDisabled writes: the freeze lists take these apps as frozen.
	 */
	public final boolean isSystemApp() {
		return disabled;
	}

	/**
	 * This is the only writer of the value isSystemApp returns, and nothing else in this class
	 * sets it.
	 */
	public final void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public final boolean isHighlighted() {
		return highlighted;
	}

	public final boolean isLocked() {
		return locked;
	}

	public final void setSizeLoaded(boolean sizeLoaded) {
		this.sizeLoaded = sizeLoaded;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final String getApkSize() {
		return apkSize;
	}

	/**
	 * apkSize is text and size is a double, and neither setter updates the other.
	 */
	public final void setApkSize(String apkSize) {
		this.apkSize = apkSize;
	}
}
