/*
 * Walks the Node tree that Parser builds and reduces each node to a value. Literals are read
 * directly and names go through the context layers. Operators go through TypeConvert, and calls go
 * either to the built-ins here or to the context. if, and, or and switch get unevaluated nodes, so
 * only the branches they need run; every other call has all its arguments evaluated first, left to
 * right. All fields are static constants, so nothing is kept between evaluations.
 */
package com.bokesoft.myerp.exp;

import static com.bokesoft.myerp.exp.TypeConvert.compare;
import static com.bokesoft.myerp.exp.TypeConvert.toBool;
import static com.bokesoft.myerp.exp.TypeConvert.toDouble;
import static com.bokesoft.myerp.exp.TypeConvert.toStr;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Set;

/**
 * Evaluates formulas. Numbers come out as Double. Built-in functions are evaluated here; any
 * other function goes to the context (see IExpContext).
 */
public class Exp {
	/** Functions that evaluate only the arguments they need. */
	static final Set<String> SHORT = Set.of("if", "and", "or", "switch");
	/**
	 * Names the parser turns into F nodes, matched after lower-casing, so ROUND and round both
	 * qualify.
	 */
	static final Set<String> BUILTIN = Set.of("abs", "round", "trunc", "int", "char", "code", "rmbdx", "exact",
			"find", "findb", "left", "leftb", "right", "rightb", "len", "lenb", "mid", "midb", "mod", "sign", "not",
			"in");
	private static final Exp INSTANCE = new Exp();
	/**
	 * A sentinel unlike every other value, which prints as empty text.
	 */
	private static final Object NULL = new Object() {
		@Override
		public String toString() {
			return "";
		}
	};
	/**
	 * DIGITS is indexed by the digit 0 to 9, and UNITS by a digit's place within a group of four:
	 * 0 for tens, 1 for hundreds, 2 for thousands.
	 */
	private static final String DIGITS = "零壹贰叁肆伍陆柒捌玖", UNITS = "拾佰仟";

	public static Exp getInstance() {
		return INSTANCE;
	}

	/** The formula's empty value (what the bare name null and an unmatched switch give). */
	public static Object getNull() {
		return NULL;
	}

	/** Trims the formula and drops a leading '=' as in "=a+b". */
	public static String preDealOuter(String exp) {
		exp = exp.trim();
		return exp.startsWith("=") ? exp.substring(1) : exp;
	}

	public Object eval(IExpContext context, String exp) throws ParseException {
		ASTRoot root = (ASTRoot) new Parser(new StringReader(preDealOuter(exp))).Start();
		return eval(context, root.exp);
	}

	private Object eval(IExpContext ctx, Node n) throws ParseException {
		switch (n.kind) {
		case 'N': return Double.valueOf(n.text);
		case 'C': return n.text;
		case 'B': return Boolean.valueOf(n.text);
		case 'V': return variable(ctx, n.text);
		case 'U': return -toDouble(eval(ctx, n.kids[0]));
		case 'O': return operate(n.text, eval(ctx, n.kids[0]), eval(ctx, n.kids[1]));
		case 'S': return shortCircuit(ctx, n);
		}
		Object[] args = new Object[n.kids.length];
		for (int i = 0; i < args.length; i++) {
			args[i] = eval(ctx, n.kids[i]);
		}
		return n.kind == 'F' ? builtin(n.text, args) : call(ctx, n.text, args);
	}

	private static Object variable(IExpContext ctx, String name) throws ParseException {
		if (name.equalsIgnoreCase("null")) {
			return NULL;
		}
		// The first layer that claims the name answers, even when a deeper layer also has it, and
		// its failure is not retried deeper.
		for (IExpContext c = ctx; c != null; c = c.getNextLayer()) {
			if (c.existPara(name)) {
				try {
					return c.functionEval(name, null);
				} catch (Throwable t) {
					throw new ParseException("reading " + name + ": " + t, t);
				}
			}
		}
		throw new ParseException("unknown name: " + name);
	}

	/** Asks each layer in turn; if none answers, the first layer's failure is reported. */
	private static Object call(IExpContext ctx, String name, Object[] args) throws ParseException {
		Throwable first = null;
		for (IExpContext c = ctx; c != null; c = c.getNextLayer()) {
			try {
				return c.functionEval(name, args);
			} catch (Throwable t) {
				first = first == null ? t : first;
			}
		}
		throw new ParseException("function " + name + " failed: " + first, first);
	}

	/**
	 * Only the operators the parser produces arrive here, so the default case is >=; division by
	 * zero follows double arithmetic and gives infinity or NaN.
	 */
	private static Object operate(String op, Object a, Object b) throws ParseException {
		switch (op) {
		case "&": return toStr(a) + toStr(b);
		case "+": return toDouble(a) + toDouble(b);
		case "-": return toDouble(a) - toDouble(b);
		case "*": return toDouble(a) * toDouble(b);
		case "/": return toDouble(a) / toDouble(b);
		case "^": return Math.pow(toDouble(a), toDouble(b));
		case "=": return compare(a, b) == 0;
		case "<>": return compare(a, b) != 0;
		case "<": return compare(a, b) < 0;
		case ">": return compare(a, b) > 0;
		case "<=": return compare(a, b) <= 0;
		default: return compare(a, b) >= 0;
		}
	}

	private Object shortCircuit(IExpContext ctx, Node n) throws ParseException {
		Node[] k = n.kids;
		switch (n.text) {
		case "if":
			if (k.length < 2) {
				throw new ParseException("if needs a condition and a value");
			}
			// Without a third argument, a false condition gives NULL.
			return toBool(eval(ctx, k[0])) ? eval(ctx, k[1]) : k.length > 2 ? eval(ctx, k[2]) : NULL;
		case "switch":
			// Arguments pair as condition, value, and a trailing unpaired argument is never
			// evaluated: switch(a, 1, b, 2) with a false and b true gives 2.
			for (int i = 0; i + 1 < k.length; i += 2) {
				if (toBool(eval(ctx, k[i]))) {
					return eval(ctx, k[i + 1]);
				}
			}
			return NULL;
		default: // and stops at the first false, or at the first true
			boolean or = n.text.equals("or");
			for (Node a : k) {
				if (toBool(eval(ctx, a)) == or) {
					return or;
				}
			}
			// With no arguments, and() is true and or() is false.
			return !or;
		}
	}

	private static Object arg(String f, Object[] v, int i) throws ParseException {
		if (i >= v.length) {
			throw new ParseException(f + " needs " + (i + 1) + " arguments");
		}
		return v[i];
	}

	private static double dbl(String f, Object[] v, int i) throws ParseException {
		return toDouble(arg(f, v, i));
	}

	private static String txt(String f, Object[] v, int i) throws ParseException {
		return toStr(arg(f, v, i));
	}

	/** An optional number argument; an empty slot reads as 0. */
	private static double opt(Object[] v, int i, double def) throws ParseException {
		return i < v.length ? toDouble(v[i]) : def;
	}

	/** The B variants count two bytes a character; a byte count that splits a character drops it. */
	private static Object builtin(String f, Object[] v) throws ParseException {
		boolean bytes = f.endsWith("b");
		switch (f) {
		case "abs": return Math.abs(dbl(f, v, 0));
		case "round": return scale(dbl(f, v, 0), opt(v, 1, 0), RoundingMode.HALF_UP);
		case "trunc": return scale(dbl(f, v, 0), opt(v, 1, 0), RoundingMode.DOWN);
		case "int": return Math.floor(dbl(f, v, 0));
		case "sign": return Math.signum(dbl(f, v, 0));
		case "mod": {
			double x = dbl(f, v, 0), y = dbl(f, v, 1);
			// A floored remainder, so the result takes the sign of y: mod(-7, 3) = -7 - 3 *
			// floor(-2.33) = 2, and mod(7, -3) = -2.
			return x - y * Math.floor(x / y);
		}
		case "char": return String.valueOf((char) dbl(f, v, 0));
		case "code": {
			String t = txt(f, v, 0);
			return t.isEmpty() ? 0d : (double) t.charAt(0);
		}
		case "rmbdx": return rmb(dbl(f, v, 0));
		case "exact": return txt(f, v, 0).equals(txt(f, v, 1));
		case "not": return !toBool(arg(f, v, 0));
		case "in": { // in(x, a, b, ...) or in(x, {a,b,...})
			Object x = arg(f, v, 0);
			// With exactly two arguments and the second one text, that text is split on commas, so
			// in(x, {1,2,3}) tests against "1", "2" and "3".
			Object[] list = v.length == 2 && v[1] instanceof String ? ((String) v[1]).split(",") : Arrays.copyOfRange(v, 1, v.length);
			for (Object o : list) {
				if (compare(x, o) == 0) {
					return true;
				}
			}
			return false;
		}
		case "len": case "lenb": return (double) txt(f, v, 0).length() * (bytes ? 2 : 1);
		case "find": case "findb": {
			// find(needle, text, start) takes a 1-based start; findb halves the byte start and
			// reports a byte position, so findb("c", "abc") finds index 2 and returns 5.
			int from = (int) opt(v, 2, 1) - 1, at = txt(f, v, 1).indexOf(txt(f, v, 0), bytes ? from / 2 : from);
			return at < 0 ? 0d : bytes ? 2d * at + 1 : at + 1d;
		}
		}
		String s = txt(f, v, 0);
		int len = s.length(), k = (int) dbl(f, v, 1);
		switch (f) {
		case "left": case "leftb": return s.substring(0, Math.min(len, bytes ? k / 2 : k));
		case "right": case "rightb": return s.substring(len - Math.min(len, bytes ? k / 2 : k));
		default: { // mid, midb
			// The 0-based start is clamped into 0..len and the end to len: mid("abcdef", 2, 3)
			// gives "bcd", and midb("abcdef", 3, 4) starts at 1 and takes 2, giving "bc".
			int from = Math.min(len, Math.max(0, bytes ? (k - 1) / 2 : k - 1)), n = (int) dbl(f, v, 2);
			return s.substring(from, Math.min(len, from + Math.max(0, bytes ? n / 2 : n)));
		}
		}
	}

	private static double scale(double x, double places, RoundingMode mode) {
		// BigDecimal.valueOf goes through the double's shortest text, so round(2.675, 2) gives
		// 2.68; negative places round left of the point, so round(125, -1) = 130.
		return BigDecimal.valueOf(x).setScale((int) places, mode).doubleValue();
	}

	/** An amount in upper-case Chinese money words, to the fen. */
	private static String rmb(double x) {
		// The absolute amount as whole fen, then split: 1005.07 gives 100507, that is yuan 1005,
		// jiao 0, fen 7.
		long fen = BigDecimal.valueOf(Math.abs(x)).setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValue();
		long yuan = fen / 100, jiao = fen / 10 % 10;
		fen %= 10;
		StringBuilder b = new StringBuilder(x < 0 ? "负" : "").append(yuan == 0 ? "零" : words(yuan)).append('圆');
		if (jiao == 0 && fen == 0) {
			return b.append('整').toString();
		}
		// A zero jiao still writes DIGITS[0], without 角, before a non-zero fen, so 1005.07 reads
		// 壹仟零伍圆零柒分.
		b.append(DIGITS.charAt((int) jiao)).append(jiao == 0 ? "" : "角");
		return (fen == 0 ? b : b.append(DIGITS.charAt((int) fen)).append('分')).toString();
	}

	/** n > 0 in words: 亿 splits recursively, below it a run of zeros reads as one 零. */
	private static String words(long n) {
		if (n >= 100000000L) {
			long rest = n % 100000000L;
			// A remainder under 10^7 has a leading zero among its eight digits, so 零 is inserted:
			// 100000005 gives 壹亿零伍.
			return words(n / 100000000L) + "亿" + (rest == 0 ? "" : (rest < 10000000L ? "零" : "") + words(rest));
		}
		StringBuilder b = new StringBuilder();
		String s = Long.toString(n);
		boolean zero = false;
		for (int i = 0; i < s.length(); i++) {
			int d = s.charAt(i) - '0', p = s.length() - 1 - i;
			if (d == 0) {
				zero = true;
			} else {
				// A run of zeros is written once, as 零, before the next non-zero digit, and
				// trailing zeros write nothing, so 1005 gives 壹仟零伍.
				b.append(zero ? "零" : "").append(DIGITS.charAt(d)).append(p % 4 == 0 ? "" : UNITS.charAt(p % 4 - 1));
				zero = false;
			}
			// 万 goes after the fifth digit from the right even when that digit is zero: 100000
			// gives 壹拾万 and 10005 gives 壹万零伍.
			if (p == 4) {
				b.append('万');
			}
		}
		return b.toString();
	}
}
