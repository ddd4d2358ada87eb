/*
 * Subscribers are kept per registered class, in a concurrent map of copy-on-write lists. post
 * walks every registered class and matches it by isInstance. It gathers all matching subscribers
 * first and calls them afterwards, so a subscriber that registers or unregisters during delivery
 * does not change the current post.
 */
package com.ralrobex.spaceplus.eventbus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process event bus: subscribers register for an event type, and post() hands an event to
 * every subscriber of its type or of a supertype, on the posting thread.
 */
public class EventBus {

	private static final EventBus instance = new EventBus();

	private final Map<Class<?>, List<EventSubscriber<?>>> subscribers = new ConcurrentHashMap<Class<?>, List<EventSubscriber<?>>>();

	private EventBus() {
	}

	public static EventBus getInstance() {
		return instance;
	}

	/**
	 * synchronized so that two first registrations for one type cannot each create a list. A
	 * subscriber already in the list is not added again.
	 */
	public synchronized <T> void register(Class<T> type, EventSubscriber<? super T> subscriber) {
		List<EventSubscriber<?>> list = subscribers.get(type);
		if (list == null) {
			list = new CopyOnWriteArrayList<EventSubscriber<?>>();
			subscribers.put(type, list);
		}
		if (!list.contains(subscriber)) {
			list.add(subscriber);
		}
	}

	public synchronized <T> void unregister(Class<T> type, EventSubscriber<? super T> subscriber) {
		List<EventSubscriber<?>> list = subscribers.get(type);
		if (list != null) {
			// The emptied list stays in the map. Unregistering an unknown subscriber does nothing.
			list.remove(subscriber);
		}
	}

	@SuppressWarnings("unchecked")
	public void post(Object event) {
		// A null event is dropped without delivery.
		if (event == null) {
			return;
		}
		List<EventSubscriber<Object>> targets = new ArrayList<EventSubscriber<Object>>();
		for (Map.Entry<Class<?>, List<EventSubscriber<?>>> entry : subscribers.entrySet()) {
			// Subtypes match too, so a subscriber registered for Object receives every event.
			if (entry.getKey().isInstance(event)) {
				for (EventSubscriber<?> subscriber : entry.getValue()) {
					targets.add((EventSubscriber<Object>) subscriber);
				}
			}
		}
		// A subscriber registered under two matching types, such as Object and DeleteEvent,
		// receives a DeleteEvent twice.
		for (EventSubscriber<Object> subscriber : targets) {
			subscriber.onEvent(event);
		}
	}
}
