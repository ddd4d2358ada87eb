/*
 * EventBus calls it on the posting thread, once for each matching registration.
 */
package com.ralrobex.spaceplus.eventbus;

/**
 * Receives the events of one type that EventBus delivers.
 */
public interface EventSubscriber<T> {
	void onEvent(T event);
}
