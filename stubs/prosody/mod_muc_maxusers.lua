-- Stands in for Openfire's room setting "muc#roomconfig_maxusers" (the most occupants a room lets in, 0 for no
-- limit), which prosody's MUC lacks and the app's room configuration form sets (CreateCustomLeagueActivity
-- setConfig): a list-single field of the configuration form, kept with the room and enforced on entry.
-- Loaded on the MUC component by prosody.cfg.lua.
local st = require "util.stanza";

local function get_maxusers(room)
	return room._data.maxusers or 0;
end

module:hook("muc-config-form", function(event)
	table.insert(event.form, {
		name = "muc#roomconfig_maxusers";
		type = "list-single";
		datatype = "xs:integer";
		label = "Maximum Number of Occupants";
		options = { "10", "20", "30", "40", "50", { label = "None", value = "0" } };
		value = get_maxusers(event.room);
	});
end);

module:hook("muc-config-submitted/muc#roomconfig_maxusers", function(event)
	local maxusers = tonumber(event.value);
	if maxusers and maxusers ~= get_maxusers(event.room) then
		event.room._data.maxusers = maxusers ~= 0 and maxusers or nil;
		event.status_codes["104"] = true;
	end
end);

module:hook("muc-occupant-pre-join", function(event)
	local maxusers = get_maxusers(event.room);
	if maxusers == 0 then return; end
	local occupants = 0;
	for _ in event.room:each_occupant() do occupants = occupants + 1; end
	if occupants >= maxusers then
		event.origin.send(st.error_reply(event.stanza, "cancel", "service-unavailable", "The room is full", event.room.jid));
		return true;
	end
end);
