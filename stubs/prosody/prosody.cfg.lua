-- Stand-in for the TokTv service's XMPP server: Debian's prosody, run by build/xmpp.sh, which fills in the
-- @...@ values (the address and paths of this checkout) into target/xmpp/prosody.cfg.lua and starts prosody
-- with it. The domain is "localhost": the app's JVM resolves it through the backend's hosts file, so prosody
-- listens on the address that file gives "localhost" (127.0.0.1 in stubs/backend/hosts), port 5222.

run_as_root = true
plugin_paths = { "@STUBS@" }
data_path = "@DATA@"
certificates = "@RUN@"
log = { info = "@RUN@/prosody.log"; error = "@RUN@/prosody.err" }
modules_enabled = {
	"roster"; "saslauth"; "disco"; "private"; "vcard_legacy"; "ping"; "time"; "version"; "offline";
	-- in-band password change of a signed-in user (new accounts come from jeeves only)
	"register";
}
modules_disabled = { "s2s"; "tls" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
c2s_ports = { 5222 }
c2s_interfaces = { "@ADDRESS@" }
storage = "internal"
-- no limits on loopback: the tests log in and out many times
limits = {}

-- Accounts, and the anonymous connections the SDK opens for its registration requests before the
-- user has an account (mod_auth_toktv offers ANONYMOUS beside the password mechanisms).
VirtualHost "localhost"
	authentication = "toktv"

-- Group chats (persistent, members-only rooms the SDK creates; bookmarks in private storage). The
-- members see each other's JIDs, so a member may list the members (muc#admin), as the SDK does.
Component "conference.localhost" "muc"
	restrict_room_creation = "local"
	muc_room_default_public_jids = true

-- jeeves: the SDK's toktv:protocol:* requests (mod_toktv_jeeves; calls: mod_toktv_rooms; friends and profiles:
-- mod_toktv_friends; group photo, ads and ACR: mod_toktv_photo; chat attachments: mod_toktv_chat).
Component "jeeves.localhost" "toktv_jeeves"
	modules_enabled = { "toktv_rooms"; "toktv_friends"; "toktv_photo"; "toktv_chat" }
	toktv_accounts_host = "localhost"
	toktv_backend_url = "https://@ADDRESS@"
	toktv_data_file = "@STUBS@/jeeves.json"
	-- the mail the service would send with a password: one file per address
	toktv_mail_dir = "@RUN@/mail"
