/*
 * Builds a set IQ in the room-play namespace carrying a sound URL for a room identified by server
 * and channel.
 */
package tv.tok.xmpp.room;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;

public class RoomPlayRequest extends IQ {
	private String url;
	private String server;
	private String channel;

	public RoomPlayRequest(String server, String channel, String url) {
		super("query", "toktv:protocol:room#play");
		this.setType(IQ.Type.set);
		this.url = url;
		this.server = server;
		this.channel = channel;
	}

	/**
	 * Addressed to the host given by TokTvEnvironment.getJeeves for the app context.
	 */
	public String getTo() {
		return TokTvEnvironment.getInstance(AppGlobals.appContext).getJeeves();
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {
		// For server s, channel c and url u, this closes the query start tag, then writes room
		// server="s" channel="c" containing an empty sound url="u", then closes room. Null values
		// drop their attribute.
		xml.rightAngleBracket();
		xml.halfOpenElement("room");
		xml.optAttribute("server", server);
		xml.optAttribute("channel", channel);
		xml.rightAngleBracket();
		xml.halfOpenElement("sound");
		xml.optAttribute("url", url);
		xml.closeEmptyElement();
		xml.closeElement("room");
		return xml;
	}
}
