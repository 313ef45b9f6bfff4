/*
 * Reads the whole formula text up front, then builds Node trees with one method per precedence
 * level; each level calls the next tighter one for its operands, all advancing the one cursor pos.
 * Every binary level loops, so its operators group to the left. call uses Exp's name sets to
 * decide whether a call becomes an S, F or X node.
 */
package com.bokesoft.myerp.exp;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Recursive-descent formula parser. From loosest to tightest: comparisons (= <> < > <= >=), &,
 * + -, * /, ^, unary minus, then numbers, "text" ("" is a quote), {text} (braces nest), (...),
 * true/false, names and calls.
 */
public class Parser {
	private final String src;
	private int pos;

	public Parser(StringReader reader) {
		StringBuilder b = new StringBuilder();
		try {
			for (int c; (c = reader.read()) >= 0;) {
				b.append((char) c);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		src = b.toString();
	}

	public Object Start() throws ParseException {
		Node n = compare();
		// Text left after a complete expression, such as the ) in "a)", is an error and is not
		// ignored.
		if (skip() < src.length()) {
			throw error("unexpected '" + src.charAt(pos) + "'");
		}
		return new ASTRoot(n);
	}

	private ParseException error(String what) {
		return new ParseException(what + " at " + pos + " in: " + src);
	}

	private int skip() {
		while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) {
			pos++;
		}
		return pos;
	}

	private char peek() {
		return skip() < src.length() ? src.charAt(pos) : 0;
	}

	/** Takes the first of the operators that comes next, or returns null. */
	private String eat(String... ops) {
		skip();
		// The first match wins, so longer operators come before their prefixes: <> and <= before
		// <.
		for (String op : ops) {
			if (src.startsWith(op, pos)) {
				pos += op.length();
				return op;
			}
		}
		return null;
	}

	private Node compare() throws ParseException {
		Node n = concat();
		// Comparisons chain to the left: a < b < c compares the boolean a < b with c.
		for (String op; (op = eat("<>", "<=", ">=", "=", "<", ">")) != null;) {
			n = new Node('O', op, n, concat());
		}
		return n;
	}

	private Node concat() throws ParseException {
		Node n = sum();
		for (String op; (op = eat("&")) != null;) {
			n = new Node('O', op, n, sum());
		}
		return n;
	}

	private Node sum() throws ParseException {
		Node n = product();
		for (String op; (op = eat("+", "-")) != null;) {
			n = new Node('O', op, n, product());
		}
		return n;
	}

	private Node product() throws ParseException {
		Node n = power();
		for (String op; (op = eat("*", "/")) != null;) {
			n = new Node('O', op, n, power());
		}
		return n;
	}

	private Node power() throws ParseException {
		Node n = unary();
		// ^ groups to the left too, so 2^3^2 is (2^3)^2 = 64.
		for (String op; (op = eat("^")) != null;) {
			n = new Node('O', op, n, unary());
		}
		return n;
	}

	private Node unary() throws ParseException {
		String op = eat("-", "+");
		// Signs bind tighter than ^, so -2^2 is (-2)^2 = 4; a leading + is dropped, and signs may
		// repeat.
		return op == null ? primary() : op.equals("-") ? new Node('U', op, unary()) : unary();
	}

	private Node primary() throws ParseException {
		char c = peek();
		int start = pos;
		if (c == '(') {
			pos++;
			Node n = compare();
			expect(')');
			return n;
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			while (true) {
				// A doubled quote inside text stands for one quote, so "a""b" reads as a"b.
				int end = src.indexOf('"', pos + 1);
				if (end < 0) {
					throw error("unclosed \"");
				}
				b.append(src, pos + 1, end);
				pos = end + 1;
				if (pos >= src.length() || src.charAt(pos) != '"') {
					return new Node('C', b.toString());
				}
				b.append('"');
			}
		}
		if (c == '{') {
			// Depth counts from the opening brace, so inner pairs stay in the text: {a{b}c} gives
			// a{b}c. pos++ then steps past the closing brace.
			for (int depth = 0; pos < src.length(); pos++) {
				char d = src.charAt(pos);
				depth += d == '{' ? 1 : d == '}' ? -1 : 0;
				if (depth == 0) {
					return new Node('C', src.substring(start + 1, pos++));
				}
			}
			pos = start;
			throw error("unclosed {");
		}
		// A number may start with a point, as in .5, or end with one, as in 5., which
		// Double.valueOf still reads.
		if (Character.isDigit(c) || c == '.' && pos + 1 < src.length() && Character.isDigit(src.charAt(pos + 1))) {
			while (pos < src.length() && Character.isDigit(src.charAt(pos))) {
				pos++;
			}
			if (pos < src.length() && src.charAt(pos) == '.') {
				do {
					pos++;
				} while (pos < src.length() && Character.isDigit(src.charAt(pos)));
			}
			return new Node('N', src.substring(start, pos));
		}
		if (Character.isLetter(c) || c == '_' || c == '@') {
			// After the first character, digits and _ @ . | : also belong to the name, so a.b or
			// x:y is one name.
			while (pos < src.length() && (Character.isLetterOrDigit(src.charAt(pos)) || "_@.|:".indexOf(src.charAt(pos)) >= 0)) {
				pos++;
			}
			String name = src.substring(start, pos);
			if (peek() == '(') {
				pos++;
				return call(name);
			}
			String low = name.toLowerCase();
			// true and false in any case are booleans; any other name is read later through the
			// context.
			return low.equals("true") || low.equals("false") ? new Node('B', low) : new Node('V', name);
		}
		throw error(c == 0 ? "unexpected end" : "unexpected '" + c + "'");
	}

	/** Arguments after the '('. An empty slot is empty text; a bare name given to a function that isn't built in is its text. */
	private Node call(String name) throws ParseException {
		String low = name.toLowerCase();
		char kind = Exp.SHORT.contains(low) ? 'S' : Exp.BUILTIN.contains(low) ? 'F' : 'X';
		List<Node> args = new ArrayList<Node>();
		if (eat(")") == null) {
			do {
				char c = peek();
				// An empty slot, as in f(,x), becomes empty text.
				Node a = c == ',' || c == ')' ? new Node('C', "") : compare();
				// For a function that is not built in, a bare name is passed as its own text:
				// myFunc(abc) receives "abc", while a+b is still evaluated.
				args.add(kind == 'X' && a.kind == 'V' ? new Node('C', a.text) : a);
			} while (eat(",") != null);
			expect(')');
		}
		// S and F names are stored lower-cased so Exp can switch on them; X names keep their
		// written case for the context.
		return new Node(kind, kind == 'X' ? name : low, args.toArray(new Node[0]));
	}

	private void expect(char c) throws ParseException {
		if (peek() != c) {
			throw error("'" + c + "' expected");
		}
		pos++;
	}
}
