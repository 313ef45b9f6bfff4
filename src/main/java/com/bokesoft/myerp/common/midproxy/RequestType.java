package com.bokesoft.myerp.common.midproxy;

/** How a Request reaches the middle tier: in this JVM, or by socket, RMI or HTTP. */
public enum RequestType {
	DEFAULT, BIO, RMI, HTTP
}
