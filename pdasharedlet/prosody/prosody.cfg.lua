-- The Jabber server of the PDA gateway's IM jobs: Debian's prosody on loopback port 15222,
-- with legacy authentication (jabber:iq:auth), in-band registration and group chat
-- (conference.localhost), no TLS. Started by ./start.
run_as_root = true
daemonize = false
pidfile = "/tmp/pda-prosody/prosody.pid"
data_path = "/tmp/pda-prosody"
log = { info = "/tmp/pda-prosody/prosody.log" }

modules_enabled = { "roster"; "saslauth"; "legacyauth"; "register"; "disco"; "ping" }
allow_registration = true
min_seconds_between_registrations = 0
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"

c2s_ports = { 15222 }
c2s_interfaces = { "127.0.0.1" }
s2s_ports = { }

VirtualHost "localhost"

Component "conference.localhost" "muc"
    muc_room_locking = false
