/*
 * Reads the "network" switch through ModuleSwitch with the application context on every call, so
 * nothing is cached here.
 */
package space.network.config;

import com.ralrobex.spaceplus.ModuleSwitch;
import com.ralrobex.spaceplus.app.SpaceApplication;

/**
 * Whether the network side of the space modules (ad caching and its expiry checks) runs: the
 * "network" module switch, on unless switched off.
 */
public class NetworkConfig {

	public static boolean isEnabled() {
		return ModuleSwitch.isEnabled(SpaceApplication.getContext(), "network");
	}
}
