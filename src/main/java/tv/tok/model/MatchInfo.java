package tv.tok.model;

import java.util.Date;

/**
 * The match a group photo is taken for, filled by the host app (TokTvSocialSelfieDataProvider).
 * Every field is optional.
 */
public class MatchInfo {

    public String competition;
    public String stadium;
    public String matchday;
    /** Kick-off time. */
    public Date matchDateTime;
    /** Older name of matchDateTime, used only when matchDateTime is not set. */
    public Date datetime;

    public String homeName;
    public String homeLogoURL;
    public String awayName;
    public String awayLogoURL;

    /** Whether the scores and scorers below are shown on the photo. */
    public boolean showScores;
    public int homeScore;
    public int awayScore;
    public String homeScorers;
    public String awayScorers;

    /** Opta id of the match, if the host app knows it. */
    public String optaId;
}
