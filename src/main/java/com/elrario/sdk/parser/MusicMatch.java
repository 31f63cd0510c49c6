/*
 * Holds one music match: title, artist, year, version, album tags, album, music type, poster,
 * match type, elapsed time from start and segment. Package code fills it through protected
 * setters. Only the elapsed time has a public setter, so outside code can update it after the
 * match is built. toString joins the fields with labels that decodeString builds from the class
 * byte table. The object is Serializable, while the static seed and table stay with the class.
 */
package com.elrario.sdk.parser;

import java.io.Serializable;

public class MusicMatch implements IMatchResult, Serializable
{
  /**
   * Static and mutable, shared by all instances; toString masks it to get several decodeString
   * arguments, so a new value changes those labels.
   */
  private static int seed = 75;
  private static final long serialVersionUID = -1984680338340703037L;
  private static final byte[] table = new byte[0];
  private String title;
  private String artist;
  private String year;
  private String version;
  private String albumTags;
  private String album;
  private String musicType;
  private String poster;
  private EMatchType type;
  /**
   * A long, so toString appends it as a decimal number; segment is stored but toString never
   * prints it.
   */
  private long elapstedTimeFromStart;
  private int segment;

  public String getTitle()
  {
    return this.title;
  }

  public String getArtist() {
    return this.artist;
  }

  public String getYear() {
    return this.year;
  }

  public String getVersion() {
    return this.version;
  }

  public String getAlbumTags() {
    return this.albumTags;
  }

  public String getAlbum() {
    return this.album;
  }

  public String getMusicType() {
    return this.musicType;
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

  public int getSegment() {
    return this.segment;
  }

  public void setElapstedTimeFromStart(long elapstedTimeFromStart) {
    this.elapstedTimeFromStart = elapstedTimeFromStart;
  }

  @Override
  public String toString() {
    // The title label uses its own offset; the later labels all pass offset 49 and so start from
    // the same first byte, differing only in length and in where they read the table.
    String titlePrefix = decodeString(-table[18], table[98], table[98] | 0x42);
    String title = this.title;
    String artistPrefix = decodeString(49, seed & 0x3C, seed);
    String artist = this.artist;
    String yearPrefix = decodeString(49, -table[66], 100);
    String year = this.year;
    String versionPrefix = decodeString(49, table[65], table[70]);
    String version = this.version;
    String albumTagsPrefix = decodeString(49, table[17], table[65]);
    String albumTags = this.albumTags;
    String albumPrefix = decodeString(49, table[49], -table[4]);
    String album = this.album;
    String musicTypePrefix = decodeString(49, table[17], seed & 0x1F0);
    String musicType = this.musicType;
    String posterPrefix = decodeString(49, seed & 0x3C, -table[19]);
    String poster = this.poster;
    String typePrefix = decodeString(49, -table[66], -table[64]);
    String type = String.valueOf(this.type);
    String elapstedTimeFromStartPrefix = decodeString(49, -table[42], 41);
    long elapstedTimeFromStart = this.elapstedTimeFromStart;
    String suffix = decodeString(table[70], table[70], seed);
    return titlePrefix + title + artistPrefix + artist + yearPrefix + year + versionPrefix + version + albumTagsPrefix + albumTags + albumPrefix + album + musicTypePrefix + musicType + posterPrefix + poster + typePrefix + type + elapstedTimeFromStartPrefix + elapstedTimeFromStart + suffix;
  }

  protected void setTitle(String title)
  {
    this.title = title;
  }

  protected void setArtist(String artist) {
    this.artist = artist;
  }

  protected void setYear(String year) {
    this.year = year;
  }

  protected void setVersion(String version) {
    this.version = version;
  }

  protected void setAlbumTags(String albumTags) {
    this.albumTags = albumTags;
  }

  protected void setAlbum(String album) {
    this.album = album;
  }

  protected void setMusicType(String musicType) {
    this.musicType = musicType;
  }

  protected void setPoster(String poster) {
    this.poster = poster;
  }

  protected void setType(EMatchType type) {
    this.type = type;
  }

  protected void setSegment(int segment) {
    this.segment = segment;
  }
  
  // Decodes an obfuscated string from the byte table.
  private static String decodeString(int offset, int param, int shift) {
    // Builds param + 1 bytes: the first is 93 - offset, and each later one adds the next table
    // entry plus 8, reading from index shift + 4 upward. With param 2, three bytes come out,
    // reading table[shift+4] and then table[shift+5].
    int i = param + 1;
    int j = shift + 4;
    int k = 93 - offset;
    byte[] table = MusicMatch.table;
    byte[] buffer = new byte[i];
    int limit = i - 1;
    int cursor = 0;
    for (;;)
    {
      buffer[cursor] = (byte)k;
      cursor += 1;
      // cursor has already moved past the byte just written, so cursor - 1 is that byte's index;
      // the loop ends once index param is filled, with no table read after the last byte.
      if (cursor-1 == limit) {
        break;
      }
      k = (k + table[j] + 8);
      j += 1;
    }
    // With hibyte 0, each byte becomes a char from 0 to 255; intern() makes repeated calls return
    // one pooled string.
    return (new String(buffer, 0)).intern();
  }
}
