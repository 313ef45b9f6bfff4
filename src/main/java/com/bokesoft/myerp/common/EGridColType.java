package com.bokesoft.myerp.common;

/** The kind of a grid column. */
public enum EGridColType {
	eGCT_TEXT, eGCT_BUTTON
}
