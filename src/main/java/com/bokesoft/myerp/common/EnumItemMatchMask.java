package com.bokesoft.myerp.common;

/** Which dictionary items a lookup matches: all, or only those that can be selected (in use). */
public enum EnumItemMatchMask {
	eimmAll, eimmNormalSelect
}
