-- Stand-in for the TokTv service "jeeves", friends and profiles (a prosody module loaded on the jeeves
-- component beside mod_toktv_jeeves): the extended roster (the account's roster with each contact's
-- profile, avatar and client capabilities), the profile names with their validation, the push
-- notification settings and the address book upload. Friends are prosody's roster subscriptions:
-- when a user approves a friend request, the service asks back on their behalf, so both become
-- friends. The avatar a user saves in their vCard is uploaded to the club backend stand-in, whose
-- URL the extended roster hands out.

local st = require "util.stanza";
local jid = require "util.jid";
local json = require "util.json";
local http = require "net.http";
local base64 = require "util.encodings".base64;
local rostermanager = require "core.rostermanager";
local usermanager = require "core.usermanager";

local accounts_host = module:get_option_string("toktv_accounts_host", "localhost");
local backend_url = module:get_option_string("toktv_backend_url");
local backend_host = module:get_option_string("toktv_backend_host", "club-backend.example");
-- names nobody may take: they would pass for the service's staff
local reserved_names = module:get_option_set("toktv_reserved_names",
	{ "admin", "administrator", "moderator", "jeeves", "staff", "support" });
local max_name_length = module:get_option_number("toktv_max_name_length", 30);

-- the stores mod_toktv_jeeves keeps on the same host: profiles (names, email, avatar) and the
-- clients of each account (their capabilities, from the login message)
local profiles = module:open_store("toktv_profiles");
local clients = module:open_store("toktv_clients");
local notifications = module:open_store("toktv_notifications");
local contacts = module:open_store("toktv_contacts");

-- its request dispatch and sender()
local jeeves = module:depends("toktv_jeeves");
local handlers, sender = jeeves.handlers, jeeves.sender;

-- The kinds of push notification the service sends, all on until the user turns one off.
local notification_kinds = {
	{ id = "message", description = "Chat messages" };
	{ id = "call", description = "Calls" };
	{ id = "friend", description = "Friend requests" };
	{ id = "match", description = "Match news" };
};

-- EXTENDED ROSTER ----------------------------------------------------------------------------------

local function add_item(reply, contact, subscription)
	local node, host = jid.split(contact);
	local profile = host == accounts_host and node and profiles:get(node) or {};
	reply:tag("item", { jid = contact, type = "user" });
	reply:tag("name", { first = profile.firstname, last = profile.lastname, nick = profile.nick }):up();
	if profile.avatar then
		reply:tag("avatar", { url = profile.avatar }):up();
	end
	reply:tag("subscription", { value = subscription }):up();
	local client = host == accounts_host and node and clients:get(node);
	if client and client.capabilities then
		reply:tag("capabilities");
		for _, capability in ipairs(client.capabilities) do
			reply:tag("capability", { name = capability }):up();
		end
		reply:up();
	end
	reply:up();
end

-- All contacts of the sender's roster, or the one JID asked for (a user who is no contact is "none").
handlers["extroster"] = function(stanza, query)
	local username = sender(stanza);
	if not username then
		return module:send(st.error_reply(stanza, "auth", "forbidden"));
	end
	local roster = rostermanager.load_roster(username, accounts_host) or {};
	local reply = st.reply(stanza):tag("query", { xmlns = query.attr.xmlns });
	local asked = query:get_child("item");
	if asked and asked.attr.jid then
		local contact = jid.bare(asked.attr.jid);
		local item = roster[contact];
		add_item(reply, contact, item and item.subscription or "none");
	else
		for contact, item in pairs(roster) do
			if contact and item.subscription ~= "none" then
				add_item(reply, contact, item.subscription);
			end
		end
	end
	module:send(reply);
end

-- PROFILE --------------------------------------------------------------------------------------------

local function utf8_length(s)
	local _, count = s:gsub("[^\128-\191]", "");
	return count;
end

-- What is wrong with one name: "forbidden" (a reserved name), "not-acceptable" (too long, or with
-- characters no name has), or nil.
local function check_name(value)
	if not value or value == "" then
		return nil;
	end
	if utf8_length(value) > max_name_length or value:find("[%c<>@/\\{}%[%]|]") then
		return "not-acceptable";
	end
	local lower = value:lower();
	for word in lower:gmatch("[%a]+") do
		if reserved_names:contains(word) then
			return "forbidden";
		end
	end
	return nil;
end

-- Another account already has the nickname (compared ignoring case).
local function nick_taken(username, nick)
	nick = nick:lower();
	for other in profiles:users() do
		local profile = other ~= username and profiles:get(other);
		if profile and profile.nick and profile.nick:lower() == nick then
			return true;
		end
	end
	return false;
end

-- The errors as the service reports them: one element per kind, naming the fields it concerns.
local function validate(username, first, last, nick)
	local errors, order = {}, {};
	local function add(kind, field, value)
		if not errors[kind] then
			errors[kind] = {};
			table.insert(order, kind);
		end
		errors[kind][field] = value;
	end
	for field, value in pairs({ first = first, last = last, nick = nick }) do
		local kind = check_name(value);
		if kind then
			add(kind, field, value);
		end
	end
	if nick and nick ~= "" and not errors["not-acceptable"] and nick_taken(username, nick) then
		add("conflict", "nick", nick);
	end
	-- someone must be called something: a first name or a nickname
	if (not first or first == "") and (not nick or nick == "") then
		add("required", "first", "");
		add("required", "nick", "");
	end
	return order, errors;
end

local conditions = { conflict = "conflict", forbidden = "forbidden", ["not-acceptable"] = "not-acceptable",
	required = "bad-request" };

-- get checks the names, set checks and saves them.
handlers["extroster#profile"] = function(stanza, query)
	local username = sender(stanza);
	if not username then
		return module:send(st.error_reply(stanza, "auth", "forbidden"));
	end
	local name = query:get_child("name") or st.stanza("name");
	local first, last, nick = name.attr.first, name.attr.last, name.attr.nick;
	local order, errors = validate(username, first, last, nick);
	if #order > 0 then
		local reply = st.error_reply(stanza, "modify", conditions[order[1]]);
		local error = reply:get_child("error");
		for _, kind in ipairs(order) do
			error:tag(kind, { xmlns = query.attr.xmlns }):tag("name", errors[kind]):up():up();
		end
		return module:send(reply);
	end
	if stanza.attr.type == "set" then
		local profile = profiles:get(username) or {};
		profile.firstname, profile.lastname, profile.nick = first, last, nick;
		profiles:set(username, profile);
	end
	module:send(st.reply(stanza));
end

-- NOTIFICATION SETTINGS ------------------------------------------------------------------------------

handlers["notifications#settings"] = function(stanza, query)
	local username = sender(stanza);
	if not username then
		return module:send(st.error_reply(stanza, "auth", "forbidden"));
	end
	local settings = notifications:get(username) or {};
	if stanza.attr.type == "set" then
		local known = {};
		for _, kind in ipairs(notification_kinds) do
			known[kind.id] = true;
		end
		for entry in query:childtags("entry") do
			if not known[entry.attr.id] then
				return module:send(st.error_reply(stanza, "modify", "item-not-found", "no such notification"));
			end
			settings[entry.attr.id] = entry.attr.active == "true";
		end
		notifications:set(username, settings);
		return module:send(st.reply(stanza));
	end
	local reply = st.reply(stanza):tag("query", { xmlns = query.attr.xmlns });
	for _, kind in ipairs(notification_kinds) do
		reply:tag("entry", { id = kind.id, description = kind.description,
			active = settings[kind.id] == false and "false" or "true" }):up();
	end
	module:send(reply);
end

-- ADDRESS BOOK -----------------------------------------------------------------------------------------

-- The addresses of the device owner and of their contacts, kept as the latest upload.
handlers["log#friends"] = function(stanza, query)
	local username = sender(stanza);
	if not username then
		return module:send(st.error_reply(stanza, "auth", "forbidden"));
	end
	local upload = { me = {}, friends = {}, time = os.time() };
	for tag in query:childtags() do
		local list = tag.name == "me" and upload.me or tag.name == "friend" and upload.friends;
		if list then
			table.insert(list, { email = tag.attr.email, phone = tag.attr.phone });
		end
	end
	contacts:set(username, upload);
	module:send(st.reply(stanza));
end

-- ON THE ACCOUNTS HOST -----------------------------------------------------------------------------

-- A user approving a friend request asks back, as if they had added the friend too.
local function on_approval(event)
	local origin, stanza = event.origin, event.stanza;
	if stanza.attr.type ~= "subscribed" or origin.type ~= "c2s" or not origin.username then
		return;
	end
	local friend = jid.bare(stanza.attr.to);
	local node, host = jid.split(friend);
	if host ~= accounts_host or not node then
		return;
	end
	local me = origin.username.."@"..accounts_host;
	module:add_timer(0, function()
		local mine = rostermanager.load_roster(origin.username, accounts_host)[friend];
		local theirs = usermanager.user_exists(node, accounts_host) and rostermanager.load_roster(node, accounts_host)[me];
		if theirs and (theirs.subscription == "to" or theirs.subscription == "both")
				and not (mine and (mine.subscription == "to" or mine.subscription == "both" or mine.ask)) then
			prosody.core_post_stanza(origin, st.presence({ from = origin.full_jid, to = friend, type = "subscribe" }), true);
		end
	end);
end

-- The picture of a saved vCard is uploaded to the club backend, whose URL becomes the avatar.
local function on_vcard(event)
	local username = event.origin.username;
	local vcard = event.stanza.tags[1];
	local photo = vcard and vcard:get_child("PHOTO");
	local data = photo and photo:get_child_text("BINVAL");
	if not username or not data or not backend_url then
		return;
	end
	local bytes = base64.decode((data:gsub("%s", "")));
	local headers = { ["Host"] = backend_host, ["Content-Type"] = photo:get_child_text("TYPE") or "image/jpeg" };
	http.request(backend_url.."/toktv/avatars/"..username, { method = "POST", body = bytes, headers = headers,
		insecure = true }, function(body, code)
		local reply = code == 200 and json.decode(body);
		if type(reply) == "table" and reply.url then
			local profile = profiles:get(username) or {};
			profile.avatar = reply.url;
			profiles:set(username, profile);
		else
			module:log("warn", "avatar upload of %s failed: %s", username, tostring(code));
		end
	end);
end

-- The accounts host may start after this component: its events exist once it is activated.
local function watch_accounts()
	local accounts = module:context(accounts_host);
	accounts:hook("pre-presence/bare", on_approval, 1);
	accounts:hook("iq-set/self/vcard-temp:vCard", on_vcard, 1);
end
if prosody.hosts[accounts_host] then
	watch_accounts();
else
	module:hook_global("host-activated", function(host)
		if host == accounts_host then
			watch_accounts();
		end
	end);
end
