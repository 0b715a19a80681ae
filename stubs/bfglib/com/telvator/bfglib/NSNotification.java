/*
 * Stand-in for the publisher SDK's notification (com.telvator.bfglib), which no registry serves:
 * a name and the object it carries.
 */
package com.telvator.bfglib;

public class NSNotification {
	private final String name;
	private final Object object;

	public NSNotification(String name, Object object) {
		this.name = name;
		this.object = object;
	}

	public Object getObject() {
		return object;
	}
}
