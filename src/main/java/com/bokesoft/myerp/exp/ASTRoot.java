package com.bokesoft.myerp.exp;

/** The result of Parser.Start(): the whole formula. */
public class ASTRoot {
	final Node exp;

	ASTRoot(Node exp) {
		this.exp = exp;
	}
}
