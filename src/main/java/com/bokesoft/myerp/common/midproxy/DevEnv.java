package com.bokesoft.myerp.common.midproxy;

/** The Env of a development (designer or tool) session. */
public class DevEnv extends Env {
	private static final long serialVersionUID = 1L;
}
