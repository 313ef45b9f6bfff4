package com.bokesoft.myerp.billui;

/** Hosts the bill viewers of a client: the desktop, or a web client. */
public interface IBillViewerMgr {
}
