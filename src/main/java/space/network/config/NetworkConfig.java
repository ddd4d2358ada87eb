package space.network.config;

import android.content.Context;

import com.ralrobex.spaceplus.ModuleSwitch;
import com.ralrobex.spaceplus.app.SpaceApplication;

/**
 * Whether the network module may run (the "network" module switch; on until switched off).
 */
public class NetworkConfig {

	public static boolean isEnabled() {
		Context context = SpaceApplication.getContext();
		return context == null || ModuleSwitch.isEnabled(context, "network");
	}
}
