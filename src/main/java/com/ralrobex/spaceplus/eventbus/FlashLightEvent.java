/*
 * Immutable: getState returns the state passed at construction, for EventBus subscribers to
 * mirror.
 */
package com.ralrobex.spaceplus.eventbus;

/**
 * Posted when the torch was switched from outside the flashlight page; carries the new state.
 */
public class FlashLightEvent {

	private final boolean state;

	public FlashLightEvent(boolean state) {
		this.state = state;
	}

	public boolean getState() {
		return state;
	}
}
