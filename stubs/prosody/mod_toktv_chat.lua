-- Stand-in for the TokTv service "jeeves", its chat part (loaded on the jeeves component beside
-- mod_toktv_jeeves): the upload ticket of chat attachments (attachments#token). A ticket is asked of the upload service (the club backend stand-in, which keeps
-- it and takes one upload with it from that user) and handed to the client with the upload URL.

local st = require "util.stanza";
local json = require "util.json";
local http = require "net.http";

local backend_url = module:get_option_string("toktv_backend_url");
local backend_host = module:get_option_string("toktv_backend_host", "club-backend.example");

local jeeves = module:depends("toktv_jeeves");

jeeves.handlers["attachments#token"] = function(stanza, query)
	local username = jeeves.sender(stanza);
	if not username then
		return module:send(st.error_reply(stanza, "auth", "forbidden"));
	end
	local headers = { ["Host"] = backend_host, ["Content-Type"] = "application/json" };
	http.request(backend_url.."/toktv/attachments/tickets",
		{ method = "POST", body = json.encode({ user = username }), headers = headers, insecure = true },
		function(body, code)
			local reply = code == 200 and json.decode(body) or nil;
			if type(reply) ~= "table" or not reply.token or not reply.serverURL then
				return module:send(st.error_reply(stanza, "wait", "service-unavailable", "upload service unavailable"));
			end
			module:send(st.reply(stanza):tag("query", { xmlns = query.attr.xmlns })
				:tag("token", { serverURL = reply.serverURL }):text(reply.token));
		end);
end
