-- Stand-in for the TokTv service's call signalling (loaded on the jeeves component beside mod_toktv_jeeves):
-- toktv:protocol:room#tokens (a user invites others into a new room and gets its conference server, channel
-- and token; each invitee is told of the room by a message with the room event and their own token; claim,
-- retract and return are passed on to the others in the room the same way; a get lists the user's rooms) and
-- toktv:protocol:room#play (a sound played to the others in the room; a get gives the soundboard, the "sounds"
-- of jeeves.json). The conference server (the "conference" member of jeeves.json, run by backend.ConferenceServer)
-- accepts the tokens signed here with the shared secret. Rooms live in memory.

local st = require "util.stanza";
local jid = require "util.jid";
local id = require "util.id";
local hashes = require "util.hashes";
local hex = require "util.hex";

local accounts_host = module:get_option_string("toktv_accounts_host", "localhost");

local NS_TOKENS = "toktv:protocol:room#tokens";
local NS_PLAY = "toktv:protocol:room#play";

local jeeves = module:depends("toktv_jeeves");

-- rooms by channel: { channel, node, game, server, port, members = { [bare jid] = { token, state } } };
-- a member's state is "inviter", "invited", "claimed", "retracted" or "returned"
local rooms = {};

-- The "conference" member of jeeves.json, read at each request so a run can edit it.
local function conference()
	return jeeves.data().conference or {};
end

-- The bare JID of a local user sending the stanza.
local function sender(stanza)
	local node = jeeves.sender(stanza);
	return node and node.."@"..accounts_host;
end

-- channel:signature:username, the username being the feed name the conference server gives the user.
local function sign(secret, channel, bare)
	local username = jid.split(bare);
	return channel..":"..hex.to(hashes.hmac_sha256(secret, channel..":"..username))..":"..username;
end

local function active(member)
	return member.state == "inviter" or member.state == "invited" or member.state == "claimed";
end

-- The room element: its attributes, then the given children, else the tokens of the invitations still open
-- or answered (an invitation is read from them); with the member's token (and the ICE servers) when for_jid
-- is a member.
local function room_element(room, for_jid, children)
	local el = st.stanza("room", { node = room.node, channel = room.channel, server = room.server, port = room.port });
	for member_jid, member in pairs(room.members) do
		if not children and (member.state == "invited" or member.state == "claimed") then
			el:tag("token", { from = room.inviter, to = member_jid }):up();
		end
	end
	for _, child in ipairs(children or {}) do
		el:add_child(child);
	end
	local member = for_jid and room.members[for_jid];
	if member then
		el:tag("janus", { token = member.token });
		for _, server in ipairs(room.ice_servers) do
			el:text_tag("iceserver", server);
		end
		el:up();
	end
	return el;
end

-- A room event to one member, as a headline (never kept for later: a call offer is of the moment).
local function push(room, to, child)
	module:send(st.message({ from = module.host, to = to, type = "headline", id = id.short() })
		:tag("event", { xmlns = NS_TOKENS }):add_child(room_element(room, nil, { child })));
end

local function push_others(room, from, child)
	for member_jid, member in pairs(room.members) do
		if member_jid ~= from and active(member) then
			push(room, member_jid, child);
		end
	end
end

-- The room a request names by its channel, and the sender's place in it.
local function find(stanza, room_el)
	local room = room_el and rooms[room_el.attr.channel or ""];
	local user = sender(stanza);
	local member = room and user and room.members[user];
	if not member then
		module:send(st.error_reply(stanza, "cancel", "item-not-found", "no such room"));
		return nil;
	end
	return room, user, member;
end

local function invite(stanza, query, room_el)
	local user = sender(stanza);
	if not user then
		return module:send(st.error_reply(stanza, "auth", "forbidden"));
	end
	local conf = conference();
	if not conf.server or not conf.secret then
		return module:send(st.error_reply(stanza, "wait", "service-unavailable", "no conference server"));
	end
	local channel = id.short();
	local room = { channel = channel, node = room_el.attr.node, game = room_el.attr.game, server = conf.server,
		port = tostring(conf.port), inviter = user, ice_servers = conf.iceServers or {}, members = {} };
	room.members[user] = { state = "inviter", token = sign(conf.secret, channel, user) };
	local invitees = {};
	for token in room_el:childtags("token") do
		local to = token.attr.to and jid.bare(token.attr.to);
		if to and to ~= user and not room.members[to] then
			room.members[to] = { state = "invited", token = sign(conf.secret, channel, to) };
			table.insert(invitees, to);
		end
	end
	if #invitees == 0 then
		return module:send(st.error_reply(stanza, "modify", "bad-request", "nobody invited"));
	end
	rooms[channel] = room;
	local reply = st.reply(stanza):tag("query", { xmlns = NS_TOKENS });
	local el = room_element(room, user);
	el.attr.role = "inviter";
	module:send(reply:add_child(el));
	for _, to in ipairs(invitees) do
		module:send(st.message({ from = module.host, to = to, type = "headline", id = id.short() })
			:tag("event", { xmlns = NS_TOKENS }):add_child(room_element(room, to)));
	end
end

local function claim(stanza, room_el)
	local room, user, member = find(stanza, room_el);
	if not room then
		return;
	end
	if member.state ~= "invited" then
		return module:send(st.error_reply(stanza, "cancel", "not-allowed", "invitation not open"));
	end
	member.state = "claimed";
	module:send(st.reply(stanza));
	push_others(room, user, st.stanza("claim", { from = user }));
end

local function retract(stanza, room_el, retract_el)
	local room, user, member = find(stanza, room_el);
	if not room then
		return;
	end
	local to = retract_el.attr.to and jid.bare(retract_el.attr.to);
	local invitee = to and room.members[to];
	if not active(member) or not invitee or invitee.state ~= "invited" then
		return module:send(st.error_reply(stanza, "cancel", "item-not-found", "no such invitation"));
	end
	invitee.state = "retracted";
	module:send(st.reply(stanza));
	push(room, to, st.stanza("retract", { from = user }));
end

-- Leaving the room: a declined call, a busy callee or a hang-up. The room goes with its last member.
local function return_room(stanza, room_el)
	local room, user, member = find(stanza, room_el);
	if not room then
		return;
	end
	local was_active = active(member);
	member.state = "returned";
	module:send(st.reply(stanza));
	if was_active then
		push_others(room, user, st.stanza("return", { from = user }));
	end
	for _, other in pairs(room.members) do
		if active(other) then
			return;
		end
	end
	rooms[room.channel] = nil;
end

local function list(stanza)
	local user = sender(stanza);
	local reply = st.reply(stanza):tag("query", { xmlns = NS_TOKENS });
	for _, room in pairs(rooms) do
		local member = user and room.members[user];
		if member and active(member) then
			local el = room_element(room, user);
			el.attr.role = member.state == "inviter" and "inviter" or "invitee";
			el.attr.claimed = member.state == "claimed" and "true" or "false";
			reply:add_child(el);
		end
	end
	module:send(reply);
end

jeeves.handlers["room#tokens"] = function(stanza, query)
	if stanza.attr.type == "get" then
		return list(stanza);
	end
	local room_el = query:get_child("room");
	if not room_el then
		return module:send(st.error_reply(stanza, "modify", "bad-request"));
	end
	local retract_el = room_el:get_child("retract");
	if room_el:get_child("claim") then
		return claim(stanza, room_el);
	elseif retract_el then
		return retract(stanza, room_el, retract_el);
	elseif room_el:get_child("return") then
		return return_room(stanza, room_el);
	end
	return invite(stanza, query, room_el);
end

-- The soundboard (the "sounds" of jeeves.json): each sound's file, icon, name and author, and when the set
-- last changed.
local function sounds(stanza)
	local d = jeeves.data().sounds or {};
	local reply = st.reply(stanza):tag("query", { xmlns = NS_PLAY, timestamp = d.timestamp and tostring(d.timestamp) });
	for _, sound in ipairs(d.list or {}) do
		reply:tag("sound", { url = sound.url, icon = sound.icon, name = sound.name, author = sound.author }):up();
	end
	module:send(reply);
end

-- The others in the call hear the sound; the player plays it on its own.
local function play(stanza, query)
	local room_el = query:get_child("room");
	local sound = room_el and room_el:get_child("sound");
	if not sound or not sound.attr.url then
		return module:send(st.error_reply(stanza, "modify", "bad-request"));
	end
	local room, user, member = find(stanza, room_el);
	if not room then
		return;
	end
	module:send(st.reply(stanza));
	for member_jid, other in pairs(room.members) do
		if member_jid ~= user and (other.state == "inviter" or other.state == "claimed") then
			module:send(st.message({ from = module.host, to = member_jid, type = "headline", id = id.short() })
				:tag("sound", { xmlns = NS_PLAY, url = sound.attr.url }));
		end
	end
end

jeeves.handlers["room#play"] = function(stanza, query)
	if stanza.attr.type == "get" then
		sounds(stanza);
	else
		play(stanza, query);
	end
end
