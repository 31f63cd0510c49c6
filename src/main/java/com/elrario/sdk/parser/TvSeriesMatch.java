/*
 * Holds one TV-series match: series title, episode title, poster, match type, elapsed time from
 * start, episode, season and segment. Package code sets the values through protected setters; the
 * elapsed time also has a public setter, so it can be updated after parsing. toString pairs fields
 * with labels that decodeString builds from the class byte table. The object is Serializable,
 * apart from the static seed and table.
 */
package com.elrario.sdk.parser;

import java.io.Serializable;

public class TvSeriesMatch implements IMatchResult, Serializable
{
	/**
	 * Static and shared by all instances; several toString labels take seed & 0xB5 as their
	 * first-byte argument, so changing seed changes them together.
	 */
	private static int seed = 123;
	private static final long serialVersionUID = -4447333370256506363L;
	private static final byte[] table = new byte[0];
	private String serieTitle;
	private String episodeTitle;
	private String poster;
	private EMatchType type;
	/**
	 * Printed by toString as a decimal long; segment is stored but left out of that output.
	 */
	private long elapstedTimeFromStart;
	private int episode;
	private int season;
	private int segment;

	public String getSerieTitle() {
		return this.serieTitle;
	}

	public String getEpisodeTitle() {
		return this.episodeTitle;
	}

	public String getPoster() {
		return this.poster;
	}

	@Override
	public EMatchType getType() {
		return this.type;
	}

	public long getElapstedTimeFromStart() {
		return this.elapstedTimeFromStart;
	}

	public int getEpisode() {
		return this.episode;
	}

	public int getSeason() {
		return this.season;
	}

	public int getSegment() {
		return this.segment;
	}

	public void setElapstedTimeFromStart(long elapstedTimeFromStart) {
		this.elapstedTimeFromStart = elapstedTimeFromStart;
	}

	@Override
	public String toString() {
		// Labels come before values; the int and long fields print as numbers, and type uses
		// String.valueOf, so a null type shows "null".
		String serieTitlePrefix = decodeString(table[62], 85, table[58]);
		String serieTitle = this.serieTitle;
		String episodeTitlePrefix = decodeString(table[26], table[26], seed & 0xB5);
		String episodeTitle = this.episodeTitle;
		String posterPrefix = decodeString(table[59], table[96] - 1, table[96] - 6);
		String poster = this.poster;
		String typePrefix = decodeString(table[37] - 1, table[0], seed & 0xB5);
		String type = String.valueOf(this.type);
		String elapstedTimeFromStartPrefix = decodeString(table[14], table[28], table[28] + 3);
		long elapstedTimeFromStart = this.elapstedTimeFromStart;
		String episodePrefix = decodeString(table[58], table[14], seed & 0xB5);
		int episode = this.episode;
		String seasonPrefix = decodeString(table[59], table[15] - 1, table[15] - 1 | 0x31);
		int season = this.season;
		String suffix = decodeString(table[15] - 1, table[14], table[15] - 1);
		return serieTitlePrefix + serieTitle + episodeTitlePrefix + episodeTitle + posterPrefix + poster + typePrefix + type + elapstedTimeFromStartPrefix + elapstedTimeFromStart + episodePrefix + episode + seasonPrefix + season + suffix;
	}

	protected void setSerieTitle(String serieTitle) {
		this.serieTitle = serieTitle;
	}

	protected void setEpisodeTitle(String episodeTitle) {
		this.episodeTitle = episodeTitle;
	}

	protected void setPoster(String poster) {
		this.poster = poster;
	}

	protected void setType(EMatchType type) {
		this.type = type;
	}

	protected void setEpisode(int episode) {
		this.episode = episode;
	}

	protected void setSeason(int season) {
		this.season = season;
	}

	protected void setSegment(int segment) {
		this.segment = segment;
	}
	
	// Decodes an obfuscated string from the byte table.
	private static String decodeString(int same, int offset, int shift) {
	    byte[] table = TvSeriesMatch.table;
	    // Builds same + 1 bytes: the first is 93 - shift, and each later one subtracts table[next]
	    // and adds 6, with next starting at 89 - offset. With same 2, the reads are
	    // table[89-offset] and then table[90-offset].
	    int next = 89 - offset;
	    int current = 93 - shift;
	    int size = same + 1;
	    byte[] buffer = new byte[size];
	    int i = -1;
	    int limit = size -1;
	    for(;;) {
	        i += 1;
	        buffer[i] = (byte) current;
	        // The end test comes right after the write, so the last byte never reads the table;
	        // same 0 gives a single byte.
	        if (i == limit) break;
	        current += -table[next] + 6;
	        next += 1;
	    }

	    // The hibyte-0 constructor maps each byte to a char from 0 to 255, and intern() lets equal
	    // labels share one instance.
	    return (new String(buffer, 0)).intern();
	}
}
