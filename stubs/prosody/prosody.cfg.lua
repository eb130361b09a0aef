-- Prosody (Debian's prosody 0.12) configuration: the XMPP server the app's Smack code talks to, in place of
-- the Openfire server at 192.168.1.132. Domain example.local, group chat rooms on conference.example.local,
-- password login over TLS (the app sets SecurityMode.required; clients of the tests' own may go without), on
-- 127.0.0.1:5222 only. The certificate, target/prosody/example.local.crt and .key, is made by stubs.xmpp.Prosody.start().
-- Data, pid file and log go to target/prosody of this checkout (found from this file's own path).
-- Start: prosody -F --config stubs/prosody/prosody.cfg.lua (or stubs.xmpp.Prosody.start() in Java)
-- Add a user: prosodyctl --config stubs/prosody/prosody.cfg.lua register <user> example.local <password>

local here = debug.getinfo(1, "S").source:sub(2):match("^(.*)/") or "."
if here:sub(1, 1) ~= "/" then here = require "lfs".currentdir() .. "/" .. here end
local data = here:gsub("/stubs/prosody$", "") .. "/target/prosody"
os.execute("mkdir -p '" .. data .. "'")

data_path = data
pidfile = data .. "/prosody.pid"
log = { info = data .. "/prosody.log" }
certificates = data -- example.local.crt and example.local.key
plugin_paths = { here } -- mod_muc_maxusers.lua

-- Started by root (as on this machine), prosodyctl would switch to the prosody user and prosody would refuse to run
run_as_root = true

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "tls", "saslauth", "roster", "disco", "ping", "posix" }
modules_disabled = { "s2s", "s2s_auth_certs", "offline" }

authentication = "internal_plain"
c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true

VirtualHost "example.local"

-- Any user may create a room. The app configures the rooms it creates (public, persistent, muc#roomconfig_maxusers:
-- that field, Openfire's, comes from mod_muc_maxusers.lua beside this file). A room is not locked until configured:
-- the rooms of leagues the app did not create are first entered by a plain join (ChatRoomActivity), which configures none.
Component "conference.example.local" "muc"
	modules_enabled = { "muc_maxusers" }
	restrict_room_creation = false
	muc_room_locking = false
