/*
 * Stand-in for the publisher SDK's notification center (com.telvator.bfglib), which no registry
 * serves. A post calls, on the posting thread, the public method selectorName(NSNotification) of
 * every observer of that notification's name.
 */
package com.telvator.bfglib;

import java.util.ArrayList;
import java.util.List;

public class NSNotificationCenter {
	private static final NSNotificationCenter defaultCenter = new NSNotificationCenter();

	private record Observer(Object target, String selectorName, String notificationName) {
	}

	private final List<Observer> observers = new ArrayList<Observer>();

	public static NSNotificationCenter defaultCenter() {
		return defaultCenter;
	}

	/**
	 * The sender is not used to filter: every post of that name reaches the observer.
	 */
	public synchronized void addObserver(Object observer, String selectorName, String notificationName, Object sender) {
		observers.add(new Observer(observer, selectorName, notificationName));
	}

	public synchronized void removeObserver(Object observer) {
		observers.removeIf(entry -> entry.target() == observer);
	}

	public void postNotification(String name, Object object) {
		NSNotification notification = new NSNotification(name, object);
		List<Observer> targets;
		synchronized (this) {
			targets = new ArrayList<Observer>(observers);
		}
		for (Observer entry : targets) {
			if (entry.notificationName().equals(name)) {
				try {
					entry.target().getClass().getMethod(entry.selectorName(), NSNotification.class).invoke(entry.target(), notification);
				}
				catch (ReflectiveOperationException e) {
					throw new IllegalStateException(entry.selectorName() + " failed for " + name, e);
				}
			}
		}
	}
}
