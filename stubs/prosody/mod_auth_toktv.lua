-- Stand-in part of the TokTv service's XMPP server (prosody auth provider): accounts with their
-- password kept as given (jeeves hands it out again to the access-token login), plus the ANONYMOUS
-- mechanism the SDK's pre-login registration connections use on the same domain.

local usermanager = require "core.usermanager";
local new_sasl = require "util.sasl".new;
local saslprep = require "util.encodings".stringprep.saslprep;
local secure_equals = require "util.hashes".equals;

local host = module.host;
local accounts = module:open_store("accounts");

local provider = {};

function provider.test_password(username, password)
	local credentials = accounts:get(username) or {};
	password = saslprep(password);
	if password and credentials.password and secure_equals(password, saslprep(credentials.password)) then
		return true;
	end
	return nil, "Auth failed. Invalid username or password.";
end

function provider.get_password(username)
	return (accounts:get(username) or {}).password;
end

function provider.set_password(username, password)
	password = saslprep(password);
	if not password then
		return nil, "Password fails SASLprep.";
	end
	local account = accounts:get(username);
	if not account then
		return nil, "Account not available.";
	end
	account.password = password;
	return accounts:set(username, account);
end

function provider.user_exists(username)
	if not accounts:get(username) then
		return nil, "Auth failed. Invalid username";
	end
	return true;
end

function provider.users()
	return accounts:users();
end

function provider.create_user(username, password)
	password = saslprep(password);
	if not password then
		return nil, "Password fails SASLprep.";
	end
	return accounts:set(username, { password = password });
end

function provider.delete_user(username)
	return accounts:set(username, nil);
end

function provider.get_sasl_handler()
	return new_sasl(host, {
		plain = function(_, username, realm)
			local password = usermanager.get_password(username, realm);
			if not password then
				return "", nil;
			end
			return password, true;
		end;
		anonymous = function(_, username)
			return not accounts:get(username);
		end;
	});
end

module:provides("auth", provider);
