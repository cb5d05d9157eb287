// Stand-in for the Bukkit server API: a value that a configuration saves as its serialize() map and
// reads back through the class's static deserialize(Map).
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {

	Map<String, Object> serialize();
}
