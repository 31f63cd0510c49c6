/*
 * Builds a set IQ that asks the jeeves address for a group photo of a match in a channel. The
 * payload is a groupphoto element with the channel, the current local time and the app language.
 * It then holds a score block with two team entries, away as seq 0 and home as seq 1, and optional
 * match details. With no MatchInfo, both teams carry an empty name and logoURL, and no other
 * details are sent.
 */
package tv.tok.xmpp.groupphoto;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;
import tv.tok.model.MatchInfo;
import tv.tok.util.StringUtils2;

public class GroupPhotoRequest extends IQ {

    private String channel;
    private MatchInfo matchInfo;


    public GroupPhotoRequest(String channel, MatchInfo matchInfo) {
        super("query", "toktv:protocol:groupphoto");
        this.setType(Type.set);
        this.channel = channel;
        this.matchInfo = matchInfo;
    }


    @Override
    public String getTo() {
        // The recipient is looked up from the environment on every call, not fixed in the
        // constructor.
        return TokTvEnvironment.getInstance(AppGlobals.appContext).getJeeves();
    }


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the query start tag that the base builder leaves half open; this must come before
        // any child element is written.
        xml.rightAngleBracket();
        xml.halfOpenElement("groupphoto");
        xml.optAttribute("channel", this.channel);
        // The value is never null, so the attribute is always written, as 24-hour local time in
        // the device's default zone with US digits.
        xml.optAttribute("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        xml.optAttribute("lang", AppGlobals.language);
        xml.rightAngleBracket();
        /* <score> */
        xml.openElement("score");
        xml.halfOpenElement("team");
        xml.attribute("seq", "0");
        if (this.matchInfo != null) {
            xml.attribute("name", StringUtils2.nullToEmpty(this.matchInfo.awayName));
            xml.attribute("logoURL", StringUtils2.nullToEmpty(this.matchInfo.awayLogoURL));
            // With scores shown, the team element gets a linescore child and an explicit end tag;
            // without them, it is closed as an empty element.
            if (this.matchInfo.showScores) {
                xml.rightAngleBracket();
                xml.halfOpenElement("linescore");
                // The score number is written as it stands, so a score of 0 is still sent as
                // goals="0".
                xml.attribute("goals", String.valueOf(this.matchInfo.awayScore));
                xml.attribute("scorers", StringUtils2.nullToEmpty(this.matchInfo.awayScorers));
                xml.closeEmptyElement();
                xml.closeElement("team");
            } else {
                xml.closeEmptyElement();
            }
        } else {
            xml.attribute("name", "");
            xml.attribute("logoURL", "");
            xml.closeEmptyElement();
        }
        xml.halfOpenElement("team");
        xml.attribute("seq", "1");
        if (this.matchInfo != null) {
            xml.attribute("name", StringUtils2.nullToEmpty(this.matchInfo.homeName));
            xml.attribute("logoURL", StringUtils2.nullToEmpty(this.matchInfo.homeLogoURL));
            if (this.matchInfo.showScores) {
                xml.rightAngleBracket();
                xml.halfOpenElement("linescore");
                xml.attribute("goals", String.valueOf(this.matchInfo.homeScore));
                xml.attribute("scorers", StringUtils2.nullToEmpty(this.matchInfo.homeScorers));
                xml.closeEmptyElement();
                xml.closeElement("team");
            } else {
                xml.closeEmptyElement();
            }
        } else {
            xml.attribute("name", "");
            xml.attribute("logoURL", "");
            xml.closeEmptyElement();
        }
        xml.closeElement("score");
        /* </score> */
        if (this.matchInfo != null) {
            xml.optElement("competition", this.matchInfo.competition);
            xml.optElement("matchday", this.matchInfo.matchday);
            xml.optElement("stadium", this.matchInfo.stadium);
            // Falls back to datetime when matchDateTime is unset. This writes into the shared
            // MatchInfo, so the fallback stays in place after the request is built.
            if (this.matchInfo.matchDateTime == null && this.matchInfo.datetime != null) {
                this.matchInfo.matchDateTime = this.matchInfo.datetime;
            }
            if (this.matchInfo.matchDateTime != null) {
                long time = this.matchInfo.matchDateTime.getTime();
                String date = DateFormat.format("d MMM", time).toString();
                String timeStr;
                // Picks a 24-hour or a 12-hour time with an AM/PM marker to follow the device's
                // clock setting; the date part is day then short month.
                if (DateFormat.is24HourFormat(AppGlobals.appContext)) {
                    timeStr = DateFormat.format("k:mm", time).toString();
                } else {
                    timeStr = DateFormat.format("h:mm a", time).toString();
                }
                xml.element("gamedate", date);
                xml.element("gametime", timeStr);
            }
        }
        xml.closeElement("groupphoto");
        return xml;
    }

}
