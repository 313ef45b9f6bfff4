package com.bokesoft.myerp.common;

/** An out parameter: the callee sets refValue. */
public class RefParameter<T> {
	public T refValue;

	public RefParameter() {
	}

	public RefParameter(T value) {
		this.refValue = value;
	}

	public T getValue() {
		return refValue;
	}
}
