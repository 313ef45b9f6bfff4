package com.bokesoft.myerp.billmeta;

import java.io.Serializable;

/** A UI operation by key. */
public class Opt implements Serializable {
	private static final long serialVersionUID = 1L;
	public String OptKey;

	public Opt(String optKey) {
		this.OptKey = optKey;
	}
}
