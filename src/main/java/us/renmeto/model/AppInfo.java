package us.renmeto.model;

/**
 * Plain mutable holder with no validation or locking. Unset strings are null, numbers are zero and
 * flags are false. Rating accepts any double, and duration is kept as a long without a unit check.
 * genre, trackNumber and hidden have setters but no getters here.
 */
public final class AppInfo {
	private String	genre, releaseDate, coverUrl, title, album, lyrics, artist;
	private long	duration;
	private int		trackNumber, playCount;
	private boolean	favorite, explicit, downloaded, hidden, live, cached;
	private double	rating;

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
}
