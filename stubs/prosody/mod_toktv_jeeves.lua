-- Stand-in for the TokTv service "jeeves" (a prosody component module): answers the toktv:protocol:*
-- requests the SDK sends to jeeves.<domain> by doing their work on this server: accounts of the host
-- app's users (their access token checked with the club backend stand-in), email accounts (the mail the
-- service would send is written to a file), the login message, action logging with its throttle,
-- custom variables and push tokens. The other jeeves modules (loaded on the same component) add their
-- requests to its handlers and use its sender() and data(): `local jeeves = module:depends("toktv_jeeves")`.

local st = require "util.stanza";
local jid = require "util.jid";
local json = require "util.json";
local http = require "net.http";
local id = require "util.id";
local usermanager = require "core.usermanager";

local accounts_host = module:get_option_string("toktv_accounts_host", "localhost");
local backend_url = module:get_option_string("toktv_backend_url");
local backend_host = module:get_option_string("toktv_backend_host", "club-backend.example");
local data_file = module:get_option_string("toktv_data_file");
local mail_dir = module:get_option_string("toktv_mail_dir");

local clients = module:open_store("toktv_clients");
local actions = module:open_store("toktv_actions");
local vars = module:open_store("toktv_vars");
local devices = module:open_store("toktv_devices");
local privacy = module:open_store("toktv_privacy");
local profiles = module:open_store("toktv_profiles");

local NS = "toktv:protocol:";

-- The service's configuration and login message (stubs/prosody/jeeves.json), read at each request so
-- a run can edit it.
function data()
	local f = data_file and io.open(data_file);
	if not f then
		return {};
	end
	local text = f:read("*a");
	f:close();
	return json.decode(text) or {};
end

local function new_password()
	return id.medium();
end

-- The mail the service sends with a password: the latest one per address, in a file named by it.
local function send_mail(address, password)
	if not mail_dir then
		return;
	end
	os.execute("mkdir -p '"..mail_dir.."'");
	local f = io.open(mail_dir.."/"..address:gsub("[/\\]", "_"), "w");
	if f then
		f:write(password, "\n");
		f:close();
	end
	module:log("info", "password mailed to %s", address);
end

-- The account (username on the accounts host) of the sender of a stanza.
function sender(stanza)
	local node, host = jid.split(stanza.attr.from);
	if host ~= accounts_host then
		return nil;
	end
	return node;
end

local function user_reply(stanza, xmlns, username, password)
	return st.reply(stanza):tag("query", { xmlns = xmlns })
		:tag("user", { jid = username.."@"..accounts_host, password = password });
end

-- Asks the club backend about the token: calls back with the user id, or nil when it is not valid.
local function check_access_token(token, callback)
	local headers = { ["Host"] = backend_host, ["Content-Type"] = "application/json", ["token"] = token };
	local function post(path, cb)
		http.request(backend_url..path, { method = "POST", body = "{}", headers = headers, insecure = true },
			function(body, code)
				local reply = code == 200 and json.decode(body) or nil;
				cb(type(reply) == "table" and reply or nil);
			end);
	end
	post("/users/validatetoken", function(reply)
		if not reply or tonumber(reply.errCode) ~= 0 then
			return callback(nil);
		end
		post("/users/getuserbytoken", function(user)
			local tag = user and tonumber(user.errCode) == 0 and type(user.tag) == "table" and user.tag;
			if not tag or tag.id == nil then
				return callback(nil);
			end
			callback(tostring(tag.id), tag);
		end);
	end);
end

-- The requests by the name after "toktv:protocol:"; a name ending in "#" takes each request whose name
-- starts with it, and is given the rest of the name.
handlers = {};

handlers["registration#accesstoken"] = function(stanza, query)
	local user = query:get_child("user");
	local token = user and user.attr.accesstoken;
	if not token or token == "" then
		return module:send(st.error_reply(stanza, "modify", "bad-request", "no access token"));
	end
	check_access_token(token, function(user_id, club_user)
		if not user_id then
			return module:send(st.error_reply(stanza, "auth", "not-authorized", "invalid access token"));
		end
		local username = jid.escape("club-"..user_id);
		local password = usermanager.get_password(username, accounts_host);
		if not password then
			password = new_password();
			local ok, err = usermanager.create_user(username, password, accounts_host);
			if not ok then
				return module:send(st.error_reply(stanza, "wait", "internal-server-error", err));
			end
			profiles:set(username, { nick = club_user.nickName });
		end
		module:send(user_reply(stanza, query.attr.xmlns, username, password));
	end);
end

handlers["registration#email"] = function(stanza, query)
	local user = query:get_child("user");
	local email = user and user.attr.email;
	if not email or not email:match("^[^@%s]+@[^@%s]+%.[^@%s]+$") then
		return module:send(st.error_reply(stanza, "modify", "bad-request", "invalid email address"));
	end
	email = email:lower();
	local username = jid.escape(email);
	if usermanager.user_exists(username, accounts_host) then
		return module:send(st.error_reply(stanza, "cancel", "conflict", "email address already registered"));
	end
	local password = new_password();
	local ok, err = usermanager.create_user(username, password, accounts_host);
	if not ok then
		return module:send(st.error_reply(stanza, "wait", "internal-server-error", err));
	end
	profiles:set(username, { email = email, firstname = user.attr.firstname, lastname = user.attr.lastname });
	send_mail(email, password);
	module:send(user_reply(stanza, query.attr.xmlns, username, password));
end

handlers["password#reset"] = function(stanza, query)
	local user = query:get_child("user");
	local username = user and user.attr.jid and jid.split(user.attr.jid);
	if not username or not usermanager.user_exists(username, accounts_host) then
		return module:send(st.error_reply(stanza, "cancel", "item-not-found", "no such user"));
	end
	local password = new_password();
	usermanager.set_password(username, password, accounts_host);
	send_mail(jid.unescape(username), password);
	module:send(st.reply(stanza));
end

-- A Facebook token cannot be checked on this machine.
local function refuse_facebook(stanza)
	module:send(st.error_reply(stanza, "cancel", "not-allowed", "Facebook accounts are not available"));
end
handlers["facebook#registration"] = refuse_facebook;
handlers["facebook#link"] = refuse_facebook;

handlers["login#message"] = function(stanza, query)
	local username = sender(stanza);
	local client = query:get_child("client");
	if username and client then
		local info = { capabilities = {}, vars = {} };
		for k, v in pairs(client.attr) do
			info[k] = v;
		end
		local capabilities = client:get_child("capabilities");
		for capability in (capabilities and capabilities:childtags("capability") or function() end) do
			table.insert(info.capabilities, capability.attr.name);
		end
		local variables = client:get_child("vars");
		for var in (variables and variables:childtags("var") or function() end) do
			info.vars[var.attr.name] = var:get_text();
		end
		clients:set(username, info);
	end
	local d = data().loginMessage or {};
	-- a test or run may switch features for one account: <run>/loginmessage/<username>.json
	-- ({"config": {...}}), whose entries replace those of jeeves.json
	local f = username and io.open(prosody.paths.data.."/../loginmessage/"..username..".json");
	local own = f and json.decode(f:read("*a") or "");
	if f then
		f:close();
	end
	if type(own) == "table" and type(own.config) == "table" then
		local config = {};
		for name, attrs in pairs(d.config or {}) do
			config[name] = attrs;
		end
		for name, attrs in pairs(own.config) do
			config[name] = attrs;
		end
		d.config = config;
	end
	local reply = st.reply(stanza):tag("query", { xmlns = query.attr.xmlns });
	if d.message and d.message ~= "" then
		reply:tag("message", { text = require "util.encodings".base64.encode(d.message) }):up();
	end
	if d.dimensions then
		reply:tag("analytics"):tag("dimensions");
		for index, value in pairs(d.dimensions) do
			reply:tag("dimension", { index = tostring(index), value = tostring(value) }):up();
		end
		reply:up():up();
	end
	if d.config then
		reply:tag("config");
		for name, attrs in pairs(d.config) do
			reply:tag(name, attrs):up();
		end
		reply:up();
	end
	module:send(reply);
end

-- Every action is recorded; the answer tells the client how many seconds to wait before logging
-- the same type again.
handlers["log#actions"] = function(stanza, query)
	local username = sender(stanza);
	local action = query:get_child("action");
	local action_type = action and action.attr.type;
	if not username or not action_type then
		return module:send(st.error_reply(stanza, "modify", "bad-request"));
	end
	local logged = actions:get(username) or {};
	local entry = logged[action_type] or { count = 0 };
	entry.count = entry.count + 1;
	entry.last = os.time();
	logged[action_type] = entry;
	actions:set(username, logged);
	local expire = data().actionExpire or {};
	expire = expire[action_type] or expire.default;
	module:send(st.reply(stanza):tag("query", { xmlns = query.attr.xmlns })
		:tag("action", { type = action_type, expire = expire and tostring(expire) or nil }));
end

handlers["log#emailregistration"] = function(stanza, query)
	local username = sender(stanza);
	local user = query:get_child("user");
	if not username or not user then
		return module:send(st.error_reply(stanza, "modify", "bad-request"));
	end
	privacy:set(username, { privacy = user.attr.privacy, time = os.time() });
	module:send(st.reply(stanza));
end

handlers["vars"] = function(stanza, query)
	local username = sender(stanza);
	if not username then
		return module:send(st.error_reply(stanza, "auth", "forbidden"));
	end
	local stored = vars:get(username) or {};
	for var in query:childtags("var") do
		local value = var:get_text();
		stored[var.attr.name] = value ~= "" and value or nil;
	end
	vars:set(username, stored);
	module:send(st.reply(stanza));
end

handlers["device#token"] = function(stanza, query)
	local username = sender(stanza);
	if not username then
		return module:send(st.error_reply(stanza, "auth", "forbidden"));
	end
	local stored = devices:get(username) or {};
	for add in query:childtags("add") do
		stored[add.attr.token] = add.attr.os or "android";
	end
	for remove in query:childtags("remove") do
		stored[remove.attr.token] = nil;
	end
	devices:set(username, stored);
	module:send(st.reply(stanza));
end

module:hook("iq/host", function(event)
	local stanza = event.stanza;
	if stanza.attr.type ~= "get" and stanza.attr.type ~= "set" then
		return true;
	end
	local query = stanza.tags[1];
	local xmlns = query and query.attr.xmlns or "";
	local name = xmlns:sub(1, #NS) == NS and xmlns:sub(#NS + 1);
	local family, rest = (name or ""):match("^(.*#)(.*)$");
	local handler = name and (handlers[name] or family and handlers[family]);
	if not handler then
		module:send(st.error_reply(stanza, "cancel", "feature-not-implemented"));
		return true;
	end
	handler(stanza, query, rest);
	return true;
end);
