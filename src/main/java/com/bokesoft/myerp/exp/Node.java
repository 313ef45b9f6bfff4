package com.bokesoft.myerp.exp;

/**
 * One node of a parsed formula. kind: N number, C text, V name, B boolean, O binary operator
 * (text is the operator), U unary minus, F built-in function, S short-circuit function,
 * X other function (text keeps the written name).
 */
final class Node {
	final char kind;
	final String text;
	final Node[] kids;

	Node(char kind, String text, Node... kids) {
		this.kind = kind;
		this.text = text;
		this.kids = kids;
	}
}
