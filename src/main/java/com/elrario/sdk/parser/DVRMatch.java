/*
 * Holds one DVR match: channel, title, on-air start and stop strings, program image, genre, a
 * Topic list and the match type. The fields are read through public getters and set through
 * protected setters by code in this package. toString lays out every field after a label that
 * decodeString builds from the class byte table. Because the object is Serializable, the stored
 * topic list is written with it, and its runtime class and elements must be serializable for
 * writing to succeed.
 */
package com.elrario.sdk.parser;

import com.elrario.sdk.parser.model.Topic;

import java.io.Serializable;
import java.util.List;

public class DVRMatch implements IMatchResult, Serializable
{
	private static final long serialVersionUID = -5203145581424567754L;
	private static final byte[] table = new byte[0];
	private String channel;
	private String title;
	private String onAirTimeStart;
	private String onAirTimeStop;
	private String programImage;
	private String genre;
	private EMatchType type;
	/**
	 * Stays null until setTopics runs; getTopics hands back this same reference, so callers may
	 * get null or change the stored list in place.
	 */
	private List<Topic> topics = null;

	public String getChannel() {
		return this.channel;
	}

	public String getTitle() {
		return this.title;
	}

	public String getOnAirTimeStart() {
		return this.onAirTimeStart;
	}

	public String getOnAirTimeStop() {
		return this.onAirTimeStop;
	}

	public String getProgramImage() {
		return this.programImage;
	}

	public String getGenre() {
		return this.genre;
	}

	@Override
	public EMatchType getType() {
		return this.type;
	}

	public List<Topic> getTopics() {
		return this.topics;
	}

	@Override
	public String toString() {
		// Each label comes before its value; the times print exactly as the stored strings, and
		// topics goes through String.valueOf, so a null list prints "null" and a set list prints
		// through its own toString.
		String channelPrefix = decodeString(table[45], table[45] | 0x45, table[73]);
		String channel = this.channel;
		String titlePrefix = decodeString(table[11], table[15], table[45]);
		String title = this.title;
		String onAirTimeStartPrefix = decodeString(table[6], table[8] - 1, table[45]);
		String onAirTimeStart = this.onAirTimeStart;
		String onAirTimeStopPrefix = decodeString(table[0], table[45], table[45]);
		String onAirTimeStop = this.onAirTimeStop;
		String programImagePrefix = decodeString(-table[30], table[9] - 1, table[45]);
		String programImage = this.programImage;
		String genrePrefix = decodeString(table[11], table[26] - 1, table[45]);
		String genre = this.genre;
		String typePrefix = decodeString(table[12], table[12] | 0x40, table[45]);
		String type = String.valueOf(this.type);
		String topicsPrefix = decodeString(table[37], table[37] | 0x16, table[45]);
		String topics = String.valueOf(this.topics);
		String suffix = decodeString(table[8], table[8] | 0xE, 49);
		return channelPrefix + channel + titlePrefix + title + onAirTimeStartPrefix + onAirTimeStart + onAirTimeStopPrefix + onAirTimeStop + programImagePrefix + programImage + genrePrefix + genre + typePrefix + type + topicsPrefix + topics + suffix;
	}

	protected void setChannel(String channel) {
		this.channel = channel;
	}

	protected void setTitle(String title) {
		this.title = title;
	}

	protected void setOnAirTimeStart(String onAirTimeStart) {
		this.onAirTimeStart = onAirTimeStart;
	}

	protected void setOnAirTimeStop(String onAirTimeStop) {
		this.onAirTimeStop = onAirTimeStop;
	}

	protected void setProgramImage(String programImage) {
		this.programImage = programImage;
	}

	protected void setGenre(String genre) {
		this.genre = genre;
	}

	protected void setType(EMatchType type) {
		this.type = type;
	}

	protected void setTopics(List<Topic> topics) {
		this.topics = topics;
	}
	
	// Decodes an obfuscated string from the byte table.
	private static String decodeString(int offset, int skip, int shift) {
	    // Builds 18 - offset bytes: the first is shift + 44, and each later one subtracts table[i]
	    // and adds 6, with i starting at 79 - skip. With offset 15, three bytes come out, reading
	    // table[79-skip] and then table[80-skip].
	    int i = 79 - skip;
	    byte[] table = DVRMatch.table; // we internally use a local pointer for `table`
	    int current = shift + 44;
	    int size = 18 - offset;
	    byte[] buffer = new byte[size];
	    int j = -1;
	    int limit = size - 1;
	    for (;;) {
	        j += 1;
	        buffer[j] = (byte)current;
	        if (j == limit) {
	            break;
	        }
	        current += (-table[i] + 6); // +-table[i] + 6
	        i += 1;
	    }
	    // The hibyte-0 constructor maps each byte to a char from 0 to 255; intern() lets repeated
	    // labels share one instance.
	    return (new String(buffer, 0)).intern();
	}
}
