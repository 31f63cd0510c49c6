-- Stand-in for the TokTv service "jeeves", its social overlay part (a prosody module loaded on the
-- jeeves component beside mod_toktv_jeeves): the group photo session (toktv:protocol:groupphoto,
-- answered with the upload URL of the club backend stand-in and share texts made from the match the
-- request names), the ads (an advertising#manual extension sent on a test's or run's request) and
-- the ad events (toktv:protocol:log#advertising#<event>).
--
-- An ad is asked for by a file in <run>/advertising/requests (target/xmpp/advertising/requests),
-- one JSON object a file: {"to": "<user jid>", "id": "<ad id>"} (optional "serverURL"); the file is
-- taken within half a second and the ad sent to the user's connected clients. The ad events are
-- appended to <run>/advertising/events, one "<user> <event> <ad id>" line each.

local st = require "util.stanza";
local json = require "util.json";
local id = require "util.id";
local lfs = require "lfs";

local backend_host = module:get_option_string("toktv_backend_host", "club-backend.example");
local advertising_dir = module:get_option_string("toktv_advertising_dir", prosody.paths.data.."/../advertising");
local requests_dir = advertising_dir.."/requests";

local groupphotos = module:open_store("toktv_groupphotos");
local ad_events = module:open_store("toktv_ad_events");

local ADVERTISING = "toktv:protocol:advertising#manual";
local jeeves = module:depends("toktv_jeeves");
local sender = jeeves.sender;

os.execute("mkdir -p '"..requests_dir.."'");

local function text_of(parent, name)
	local child = parent:get_child(name);
	local text = child and child:get_text();
	return text ~= "" and text or nil;
end

-- The match of the request: teams by seq (0 away, 1 home) with their goals, and the details.
local function match_of(groupphoto)
	local match = { teams = {} };
	local score = groupphoto:get_child("score");
	for team in (score and score:childtags("team") or function() end) do
		local linescore = team:get_child("linescore");
		match.teams[tonumber(team.attr.seq) or -1] = {
			name = team.attr.name ~= "" and team.attr.name or nil;
			goals = linescore and linescore.attr.goals;
		};
	end
	for _, name in ipairs({ "competition", "matchday", "stadium", "gamedate", "gametime" }) do
		match[name] = text_of(groupphoto, name);
	end
	return match;
end

-- The share texts: the match as the request names it (its teams and score, competition, stadium);
-- the short one for twitter.
local function share_texts(match)
	local away, home = match.teams[0] or {}, match.teams[1] or {};
	local line;
	if home.name and away.name then
		if home.goals and away.goals then
			line = home.name.." "..home.goals.."-"..away.goals.." "..away.name;
		else
			line = home.name.." - "..away.name;
		end
	end
	local parts = {};
	for _, part in ipairs({ line or false, match.competition or false, match.stadium or false }) do
		if part then
			table.insert(parts, part);
		end
	end
	local default = #parts > 0 and "Our group photo: "..table.concat(parts, ", ") or "Our group photo";
	return {
		{ nil, default };
		{ "facebook", default };
		{ "twitter", line and "Our group photo at "..line or "Our group photo" };
		{ "instagram", default };
		{ "wechat", default };
	};
end

jeeves.handlers["groupphoto"] = function(stanza, query)
	if stanza.attr.type ~= "set" then
		return module:send(st.error_reply(stanza, "cancel", "feature-not-implemented"));
	end
	local username = sender(stanza);
	local request = query:get_child("groupphoto");
	if not username or not request then
		return module:send(st.error_reply(stanza, "modify", "bad-request"));
	end
	local match = match_of(request);
	local photo_id = id.short();
	local sessions = groupphotos:get(username) or {};
	sessions[photo_id] = { channel = request.attr.channel, datetime = request.attr.datetime, match = match, time = os.time() };
	groupphotos:set(username, sessions);
	local reply = st.reply(stanza):tag("query", { xmlns = query.attr.xmlns })
		:tag("groupphoto", { id = photo_id, serverURL = "https://"..backend_host.."/toktv/groupphoto" })
		:tag("sharetexts");
	for _, text in ipairs(share_texts(match)) do
		reply:tag("sharetext", { alt = text[1] }):text(text[2]):up();
	end
	module:send(reply);
end

-- toktv:protocol:log#advertising#<event>
jeeves.handlers["log#advertising#"] = function(stanza, query, event)
	if stanza.attr.type ~= "set" then
		return module:send(st.error_reply(stanza, "cancel", "feature-not-implemented"));
	end
	local username = sender(stanza);
	local ad = query:get_child("ad");
	local ad_id = ad and ad.attr.id;
	if not username or not ad_id or event == "" then
		return module:send(st.error_reply(stanza, "modify", "bad-request"));
	end
	local logged = ad_events:get(username) or {};
	table.insert(logged, { event = event, id = ad_id, time = os.time() });
	ad_events:set(username, logged);
	local f = io.open(advertising_dir.."/events", "a");
	if f then
		f:write(username, " ", event, " ", ad_id, "\n");
		f:close();
	end
	module:send(st.reply(stanza));
end

-- Sends the ads asked for in the requests folder.
local function send_ads()
	for name in lfs.dir(requests_dir) do
		local path = requests_dir.."/"..name;
		if name:sub(1, 1) ~= "." and lfs.attributes(path, "mode") == "file" then
			local f = io.open(path);
			local request = f and json.decode(f:read("*a") or "");
			if f then
				f:close();
			end
			os.remove(path);
			if type(request) == "table" and request.to and request.id then
				module:send(st.message({ to = request.to, from = module.host, type = "headline" })
					:tag("advertising", { xmlns = ADVERTISING, id = request.id,
						serverURL = request.serverURL or "https://"..backend_host.."/toktv/ads" }));
				module:log("info", "ad %s sent to %s", request.id, request.to);
			else
				module:log("warn", "ignoring ad request %s", name);
			end
		end
	end
	return 0.5;
end
module:add_timer(0.5, send_ads);
