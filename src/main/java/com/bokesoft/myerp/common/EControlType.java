package com.bokesoft.myerp.common;

/** The control that shows a head field. */
public enum EControlType {
	etTEXT, etBUTTON
}
