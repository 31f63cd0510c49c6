package tv.tok;

import tv.tok.model.MatchInfo;

/** Supplies the match the social selfie (group photo) is taken for */

public interface TokTvSocialSelfieDataProvider {

    /** Called each time a group photo or a room is requested; may return null */
    MatchInfo getMatchInfo();
}
