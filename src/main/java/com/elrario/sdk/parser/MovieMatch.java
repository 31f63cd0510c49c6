package com.elrario.sdk.parser;

import java.io.Serializable;

public class MovieMatch implements IMatchResult, Serializable
{
  private String title;
  private String poster;
  private EMatchType type;
  private long elapstedTimeFromStart;
  private int segment;

  public String getTitle()
  {
    return this.title;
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

  protected void setTitle(String title)
  {
    this.title = title;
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
}
