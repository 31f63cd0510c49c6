/*
 * Holds one live-TV match: channel, title, on-air start and stop strings, program image, genre, a
 * Topic list and the match type. Package code writes it through protected setters, and everyone
 * else reads it through getters. toString prints each field after a label that decodeString builds
 * from the class byte table, with several calls sharing table[63] + 1 as their first-byte
 * argument. When the object is serialized, the topic list goes with it, so that list and its
 * elements must be serializable; the static seed and table are not written.
 */
package com.elrario.sdk.parser;

import com.elrario.sdk.parser.model.Topic;

import java.io.Serializable;
import java.util.List;

public class TvLiveMatch implements IMatchResult, Serializable
{
  /**
   * Shared by all instances and outside serialization; only the channel label uses it, where seed
   * & 0x37 fixes that label's length at (seed & 0x37) + 1 bytes.
   */
  private static int seed = 220;
  private static final long serialVersionUID = 465403711389369301L;
  private static final byte[] table = new byte[0];
  private String channel;
  private String title;
  private String onAirTimeStart;
  private String onAirTimeStop;
  private String programImage;
  private String genre;
  private EMatchType type;
  /**
   * Stays null until setTopics runs; getTopics returns the stored reference itself, so edits made
   * through it change this match.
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
    // Labels and values alternate in field order; null strings print as "null", and String.valueOf
    // gives type and topics the same null handling.
    String channelPrefix = decodeString(table[96] + 1, seed & 0x37, table[20]);
    String channel = this.channel;
    String titlePrefix = decodeString(table[52] - 1, table[48], table[63] + 1);
    String title = this.title;
    String onAirTimeStartPrefix = decodeString(table[25], -table[1], -table[1] | 0x21);
    String onAirTimeStart = this.onAirTimeStart;
    String onAirTimeStopPrefix = decodeString(table[72], table[7], table[63] + 1);
    String onAirTimeStop = this.onAirTimeStop;
    String programImagePrefix = decodeString(table[35], table[21], table[63] + 1);
    String programImage = this.programImage;
    String genrePrefix = decodeString(table[78], table[48], table[63] + 1);
    String genre = this.genre;
    String typePrefix = decodeString(table[28], table[78], table[63] + 1);
    String type = String.valueOf(this.type);
    String topicsPrefix = decodeString(-table[57], table[12], table[63] + 1);
    String topics = String.valueOf(this.topics);
    String suffix = decodeString(-table[57], table[28], table[28]);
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
  private static String decodeString(int offset, int shift, int param) {
	    // Builds shift + 1 bytes: the first is 93 - param, and each later one subtracts the next
	    // table entry and adds 6, reading from index offset + 4 upward. With shift 2, the reads
	    // are table[offset+4] and then table[offset+5].
	    int current = 93 - param;
	    int next = offset + 4;
	    int k = shift + 1;
	    byte[] table = TvLiveMatch.table; // we internally use a local pointer for `table`
	    byte[] buffer = new byte[k];
	    int j = 0;
	    int limit = k - 1;
	    for (;;) {
	        buffer[j] = (byte)current;
	        // The end test runs before the step, so the last byte is written without reading a
	        // table entry; shift 0 yields one byte and no table reads.
	        if (j == limit) {
	            break;
	        }
	        current += (-table[next] + 6);
	        j += 1;
	        next += 1;
	    }
	    // With hibyte 0, each byte maps to a char from 0 to 255; intern() returns the shared
	    // pooled copy.
	    return (new String(buffer, 0)).intern();
	}
}
