/*
 * A mutable single-value holder; the no-arg constructor leaves the value null.
 */
package com.bokesoft.myerp.common;

/** A value passed by reference. */
public class Ref<T> {
	private T value;

	public Ref() {
	}

	public Ref(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
