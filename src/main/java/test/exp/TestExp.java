/*
 * Tests and demonstrates the expression engine in two ways. evalExp hands a string to
 * Exp.getInstance().eval together with this object's ExpContextImpl, which answers the few
 * functions the tests call, and prints the result. parseString runs Exp.preDealOuter, the Parser
 * and a PostfixVisitor to turn an expression into a text form of its tree, such as "+(N_1,N_1)".
 * testParse and testEval assert on those two outputs as JUnit 3 tests, while main and the static
 * testN helpers only print what they get.
 */
package test.exp;

import com.bokesoft.myerp.common.DateUtil;
import com.bokesoft.myerp.common.HashMapKeyIgnoreCase;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.exp.ASTRoot;
import com.bokesoft.myerp.exp.Exp;
import com.bokesoft.myerp.exp.IExpContext;
import com.bokesoft.myerp.exp.ParseException;
import com.bokesoft.myerp.exp.Parser;
import com.bokesoft.myerp.exp.PostfixVisitor;
import com.bokesoft.myerp.exp.TypeConvert;
import com.bokesoft.myerp.om.ModCommon;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.Date;

import junit.framework.TestCase;

/**
 * Only public instance methods named test* are collected by the JUnit 3 runner, so the
 * package-private static test0, test1 and test2 run only when main calls them.
 */
public class TestExp extends TestCase {
	public static void main(String[] args) {
		// Only test1 runs from main; to try test0 or test2, change this call.
		test1();
	}

	static void test0() {
		TestExp te = new TestExp();
		te.evalExp("And(true,false)");
		// By testParse's own rule, where {123} parses as C_123, the braced list here reaches In as
		// one constant.
		te.evalExp("In(1,{1,2,3,4,5,6})");
	}

	static void test1() {
		TestExp te = new TestExp();
		// ExpContextImpl.functionEval has stub branches for these three names, matched ignoring
		// case, and each branch returns 1 whatever it is given.
		te.evalExp("GETWAGETAX()+GETDICVALUEBYID()+GETDICID()");
		// In this call VALUE is stubbed to 0 and every lookup to 1, so the division yields 0 and
		// GETWAGETAX still returns 1; {A}&{_025} concatenates to A_025.
		te.evalExp("GETWAGETAX(VALUE(W_025)/GETDICVALUEBYID(WAGEITEM,GETDICID(WAGEITEM,CODE,{A}&{_025}),HASTAX))");
	}

	static void test2() {
		try {
			TestExp te = new TestExp();
			te.testParse();
			// These subtractions print raw engine results, so any floating-point rounding the
			// engine leaves in is visible here.
			System.out.println(te.evalExp("1234.0"));
			System.out.println(te.evalExp("1234.90-1234.80"));
			System.out.println(te.evalExp("1234.05-1234.01"));
			System.out.println(te.evalExp("1234.12-5678.321"));
			System.out.println(te.evalExp("1234.12-5678.32"));
			System.out.println(te.evalExp("1234.12-5678"));
			System.out.println(te.evalExp("1234-5678"));
			System.out.println(te.evalExp("1-2"));
			System.out.println(te.evalExp("1.0001-1.0000"));
			// Format reaches ModCommon.format through the stub in ExpContextImpl, with the braced
			// text as the pattern.
			System.out.println(te.evalExp("Format(12345678,{###,###})"));
			System.out.println(te.evalExp("Format(13235.2,{###,###.00})"));
			System.out.println(te.evalExp("Format(Date(),{M})"));
			System.out.println(te.evalExp("Format(Date(),{yyyy-MM-dd 00:00:00})"));
			// These lines probe how the engine treats negative zero in products, comparisons and
			// subtraction.
			System.out.println(te.evalExp("0.0*-1"));
			System.out.println(te.evalExp("0.2356006=0.2356007"));
			System.out.println(te.evalExp("0.0=-0.0"));
			System.out.println(te.evalExp("0.0-0.04"));
			System.out.println(te.evalExp("0-0.04"));
			Double d0 = -0.0;
			Double d1 = 0.0;
			Double d2 = 0.00001;
			Double d3 = 0.0;
			Integer i4 = 0;
			// Double.compareTo ranks -0.0 below 0.0, so this prints -1, even though -0.0 == 0.0
			// holds for primitives.
			System.out.println(d0.compareTo(d1));
			System.out.println(d1.compareTo(d2));
			System.out.println(d1.compareTo(d3));
			// Double.equals needs another Double, so comparing with an Integer 0 is false even
			// though both hold zero.
			System.out.println(d1.equals(i4));// false
			// The & concatenation gives 00000086, and Right keeps its last 4 characters, so the
			// result is No0086; the next lines vary the padding and width the same way.
			System.out.println(te.evalExp("{No}&Right({0000}&{0086},4)"));
			System.out.println(te.evalExp("{No}&Right({0000}&{00086},4)"));
			System.out.println(te.evalExp("{No}&Right({0000}&{9086},4)"));
			System.out.println(te.evalExp("{No}&Right({00}&{90086},6)"));
			// The pattern #0.000000 always gives six decimals, so this prints -234212.040000.
			System.out.println(new DecimalFormat("#0.000000").format(Double.valueOf("-234212.04")));
		} catch (Throwable ex) {
			// Any failure ends test2 here with a stack trace and is not thrown on to main.
			ex.printStackTrace();
		}
	}

	/**
	 * A leading letter makes the text non-numeric, so only the plain decimal passes.
	 */
	public void testConvert() {
		assertFalse(TypeConvert.canGetDouble("a1.1", false));
		assertTrue(TypeConvert.canGetDouble("1.1", false));
	}

	/**
	 * This single context is passed to every evalExp call on this instance.
	 */
	private ExpContextImpl expContextImplInstance;

	public TestExp() {
		expContextImplInstance = new ExpContextImpl();
	}

	/**
	 * Lets a caller supply its own context instance, such as a subclass with more stub functions.
	 */
	public TestExp(ExpContextImpl expContextImplInstance) {
		this.expContextImplInstance = expContextImplInstance;
	}

	/**
	 * Only ParseException is caught; it prints its trace and returns null, so a following
	 * assertEquals fails on a null value. Runtime exceptions, including the unknown-function
	 * error, are not caught here.
	 */
	public Object evalExp(String exp) {
		Object o;
		try {
			o = Exp.getInstance().eval(expContextImplInstance, exp);
			System.out.println(">evalExp.return:" + o);
			return o;
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Minimal expression context that stubs out the few functions used by these tests. */
	public static class ExpContextImpl implements IExpContext {

		@Override
		public String[] getExtendImpClass() {
			return null;
		}

		/**
		 * Returns null, so this context has no further layer.
		 */
		@Override
		public IExpContext getNextLayer() {
			return null;
		}

		@Override
		public Object getContextData() {
			// The context hands itself back as its data.
			return this;
		}

		@Override
		public Object functionEval(String name, Object[] paras) throws Throwable {
			if ("Format".equalsIgnoreCase(name)) {// ModCommon.Format
				// The second argument goes through String.valueOf, so a numeric or null pattern
				// arrives as its text.
				return ModCommon.format(paras[0], String.valueOf(paras[1]));
			} else if ("Date".equalsIgnoreCase(name)) {
				// With two arguments, the first is formatted by the pattern in the second and then
				// turned into a Date; any other count yields the current time.
				if (paras.length == 2) {// DateUtil.getDate
					return DateUtil.getDate(DateUtil.format(String.valueOf(paras[0]), String.valueOf(paras[1])));
				} else {
					return new Date();
				}
			} else if ("GetVariable".equalsIgnoreCase(name)) {// GetVariable(paraName)
				// Returns the argument's own text, with no variable lookup.
				return String.valueOf(paras[0]);
			} else if ("Print".equalsIgnoreCase(name)) {
				for (Object obj : paras) {
					System.out.println(obj);
				}
				// Each argument is printed on its own line, and the call returns true so it can
				// sit inside And chains.
				return true;
			} else if ("TestBKFilter".equalsIgnoreCase(name)) {
				// An empty row set is given the second argument as its filter, and its bkSize is
				// returned; the first argument is ignored.
				BKRowSet rst = new BKRowSet();
				rst.setFilter(new String(String.valueOf(paras[1])));
				return rst.bkSize();
			} else if ("value".equalsIgnoreCase(name)) {
				// Fixed answers for the functions called in test1.
				return 0;
			} else if ("getdicid".equalsIgnoreCase(name)) {
				return 1;
			} else if ("getdicvaluebyid".equalsIgnoreCase(name)) {
				return 1;
			} else if ("getwagetax".equalsIgnoreCase(name)) {
				return 1;
			} else {
				throw new RuntimeException("unknown function:" + name);
			}
		}

		@Override
		public boolean existPara(String paraName) {
			// No named parameter ever exists in this context.
			return false;
		}

		@Override
		public IExpContext newContext(HashMapKeyIgnoreCase<Object> expFunctionParas) throws Throwable {
			return null;
		}

		@Override
		public void clear() {

		}
	}

	// Parses the expression into its postfix form and prints a ready-made assertTrue line for it.
	private String parseString(String s) {
		String str;
		try {
			// Prints the opening of a ready-to-paste assertTrue line; the replacement turns each "
			// into \" so the printed line is valid Java source.
			System.out.print("assertTrue(parseString(\"" + s.replaceAll("\"", "\\\\\"") + "\").equals(\"");
			s = Exp.preDealOuter(s);
			Parser parser = new Parser(new StringReader(s));
			// The parser's Start result is the root node, which the visitor walks next.
			ASTRoot n = (ASTRoot) parser.Start();
			PostfixVisitor v = new PostfixVisitor();
			StringBuffer bf = new StringBuffer();
			// The visitor appends the tree's text into the buffer and returns that same buffer.
			bf = (StringBuffer) v.visit(n, bf);
			System.out.println(bf.toString().replaceAll("\"", "\\\\\"") + "\"));");
			str = bf.toString();
		} catch (Throwable e) {
			e.printStackTrace();
			str = "";
		}
		return str;
	}

	public void testParse() {
		// The first three calls make no assertion; they only print their parsed form.
		parseString("And(And(setValue(callcentermessage, {来电号码:13800000000 来电类型:召请 座席号:813 设备号码:09SY02123088 来电时间:20090602 联系人:555 校验码:dbee2ad818a24576d9f1c5ff09e4652e}),setValue(MACHINE_NO, {09SY02123088})),setValue(fuwuneirong1, {666}))");
		parseString("And ( ReadOnly( ), DicStatus() <> -3)");
		parseString("IF(BillKey()=\"caigoudingdan\",kucunshuliang-kucunshouhuoshuliang+kucuntuihuoshuliang,0)");
		// In the expected strings V_ marks a variable, C_ a string constant, N_ a number and B_ a
		// boolean; both quotes and braces give C_.
		assertTrue(parseString("abc&def").equals("&(V_abc,V_def)"));
		assertTrue(parseString("\"abc\"&def").equals("&(C_abc,V_def)"));
		assertTrue(parseString("ab1&def").equals("&(V_ab1,V_def)"));
		assertTrue(parseString("\"123\"&def").equals("&(C_123,V_def)"));
		assertTrue(parseString("{123}&def").equals("&(C_123,V_def)"));
		assertTrue(parseString("(123)&def").equals("&(N_123,V_def)"));
		assertTrue(parseString("abc& hef").equals("&(V_abc,V_hef)"));
		assertTrue(parseString("abc&hef").equals("&(V_abc,V_hef)"));
		assertTrue(parseString("123& hef").equals("&(N_123,V_hef)"));
		assertTrue(parseString("123&hef").equals("&(N_123,V_hef)"));
		assertTrue(parseString("123&def").equals("&(N_123,V_def)"));

		// A bare word as a getprop argument becomes a C_ constant, even a keyword like if or and,
		// and the function name is lowercased.
		assertTrue(parseString("GetProp(abs)").equals("getprop(C_abs)"));
		assertTrue(parseString("GetProp(Code)").equals("getprop(C_Code)"));
		// Outside a call the same words are V_ variables, and + nests to the left, so the first
		// operand ends up innermost.
		assertTrue(parseString("GetProp(Code)+abs+code+if+and+or+getprop").equals("+(+(+(+(+(+(getprop(C_Code),V_abs),V_code),V_if),V_and),V_or),V_getprop)"));
		// 不是函数,却加了{}
		assertTrue(parseString("GetProp(if)").equals("getprop(C_if)"));
		assertTrue(parseString("GetProp(and)").equals("getprop(C_and)"));
		assertTrue(parseString("GetProp(or)").equals("getprop(C_or)"));
		assertTrue(parseString("GetProp(getprop)").equals("getprop(C_getprop)"));
		assertTrue(parseString("getprop(Supplier,Code,1)").equals("getprop(C_Supplier,C_Code,N_1)"));
		assertTrue(parseString("MATERIALDTL.DealerID").equals("V_MATERIALDTL.DealerID"));
		assertTrue(parseString("Supplier=Getprop(MtlID,MATERIALDTL.DealerID)").equals("=(V_Supplier,getprop(C_MtlID,C_MATERIALDTL.DealerID))"));
		// if takes an S_ prefix, and its bare arguments stay V_ variables instead of turning into
		// constants.
		assertTrue(parseString("if(Sequence=0,\"自动编号\",Sequence)").equals("S_if(=(V_Sequence,N_0),C_自动编号,V_Sequence)"));
		assertTrue(parseString("a+bb").equals("+(V_a,V_bb)"));
		assertTrue(parseString("1+1").equals("+(N_1,N_1)"));
		assertTrue(parseString("a@+b@b").equals("+(V_a@,V_b@b)"));
		assertTrue(parseString("1+1").equals("+(N_1,N_1)"));
		assertTrue(parseString("True>=fALse+true-False").equals(">=(B_true,-(+(B_false,B_true),B_false))"));

		// Unary minus becomes -(N_1), and ^ binds tighter than *, which binds tighter than binary
		// -.
		assertTrue(parseString("-1*-1--1^-1").equals("-(*(-(N_1),-(N_1)),^(-(N_1),-(N_1)))"));
		// The binding order, from loosest to tightest, is =, &, +, * and ^.
		assertTrue(parseString("6=\"5\"&4+3*2^1").equals("=(N_6,&(C_5,+(N_4,*(N_3,^(N_2,N_1)))))"));
		assertTrue(parseString("6=hihi&4+3*2^1").equals("=(N_6,&(V_hihi,+(N_4,*(N_3,^(N_2,N_1)))))"));
		// A doubled quote inside a quoted string stands for one literal quote, so "haHa""" gives
		// haHa".
		assertTrue(parseString("hihi(\"haHa\"\"\",1+2,(3*4),haha(1,2),ha)+hI").equals("+(hihi(C_haHa\",+(N_1,N_2),*(N_3,N_4),haha(N_1,N_2),C_ha),V_hI)"));
		assertTrue(parseString("hihi(\"haha(\"\"\",1+2,(3*4),haha(1,haha(),2),ha)+hi").equals("+(hihi(C_haha(\",+(N_1,N_2),*(N_3,N_4),haha(N_1,haha(),N_2),C_ha),V_hi)"));
		assertTrue(parseString("and(true, if(true,hihi,or(true,false)))").equals("S_and(B_true,S_if(B_true,V_hihi,S_or(B_true,B_false)))"));
		// Mixed-case names like aBS and LefT are lowercased and take the F_ prefix.
		assertTrue(parseString("aBS(LefT())").equals("F_abs(F_left())"));
		assertTrue(parseString("hihi(haha)").equals("hihi(C_haha)"));
		assertTrue(parseString("hihi(haha +hehe,hihi(hihi()),hi)").equals("hihi(+(V_haha,V_hehe),hihi(hihi()),C_hi)"));
		assertTrue(parseString("hihi(haha +hehe,hi*hi,hi(hihi()),hi)").equals("hihi(+(V_haha,V_hehe),*(V_hi,V_hi),hi(hihi()),C_hi)"));
		assertTrue(parseString("if(haha +hehe,hi*hi,and(hihi,int(haha)),(hihi()),hi)").equals("S_if(+(V_haha,V_hehe),*(V_hi,V_hi),S_and(V_hihi,F_int(V_haha)),hihi(),V_hi)"));
		assertTrue(parseString("1>2").equals(">(N_1,N_2)"));
		assertTrue(parseString("hihi(1>2)").equals("hihi(>(N_1,N_2))"));
		assertTrue(parseString("hihi(((1+1)=3))").equals("hihi(=(+(N_1,N_1),N_3))"));
		assertTrue(parseString("int(1.1)+hihi(((1+1)=3))").equals("+(F_int(N_1.1),hihi(=(+(N_1,N_1),N_3)))"));
		assertTrue(parseString("int(1.1)+InT(1.2)+Int(((1+1)>3))").equals("+(+(F_int(N_1.1),F_int(N_1.2)),F_int(>(+(N_1,N_1),N_3)))"));
		assertTrue(parseString("Int(1+1>3)").equals("F_int(>(+(N_1,N_1),N_3))"));
		// Empty argument slots become empty C_ constants.
		assertTrue(parseString("hihi(,,hihi,)").equals("hihi(C_,C_,C_hihi,C_)"));
		assertTrue(parseString("and(,,hihi,)").equals("S_and(C_,C_,V_hihi,C_)"));
		assertTrue(parseString("\"王小明\"").equals("C_王小明"));
		// The | and : characters count as part of names, not as operators.
		assertTrue(parseString("a|b(c:d,e|:f)").equals("a|b(C_c:d,C_e|:f)"));
		assertTrue(parseString("GetProp(TaxRate,TaxRate)&{%}").equals("&(getprop(C_TaxRate,C_TaxRate),C_%)"));
		assertTrue(parseString("GetProp(TaxRate,TaxRate)*100&{%}").equals("&(*(getprop(C_TaxRate,C_TaxRate),N_100),C_%)"));
		assertTrue(parseString("GetProp(TaxRate,TaxRate)*100 &{%}").equals("&(*(getprop(C_TaxRate,C_TaxRate),N_100),C_%)"));
	}

	public void testEval() {

		// 基本算术计算测试
		assertEquals(evalExp("1+1.1"), 2.1);
		assertEquals(evalExp("1+1.1+4"), 6.1);
		assertEquals(evalExp("int(1.1)+InT(1.2)+Int(((1+1)))"), 4.0);
		assertEquals(evalExp("\"1\"&\"2\""), "12");
		// + turns numeric strings into numbers and returns a Double, while & joins text.
		assertEquals(evalExp("\"1\"+\"2\""), 3.0);
		assertEquals(evalExp("1++\"2\""), 3.0);
		// A boolean true counts as 1 in arithmetic.
		assertEquals(evalExp("+1++true"), 2.0);
		assertEquals(evalExp("\"1\"-\"2\""), -1.0);
		assertEquals(evalExp("1--\"2\""), 3.0);
		assertEquals(evalExp("-1--true"), 0.0);
		assertEquals(evalExp("2*3^2/6"), 3.0);

		// 运算符测试
		assertTrue((Boolean) evalExp("\"ab\"=\"ab\""));
		assertFalse((Boolean) evalExp("\"Ab\"<\"ab\""));
		assertTrue((Boolean) evalExp("\"bc\">\"abc\""));
		assertTrue((Boolean) evalExp("\"abc\"<=\"bc\""));
		assertTrue((Boolean) evalExp("\"bc\">=\"abc\""));
		assertTrue((Boolean) evalExp("\"b\"<>\"ab\""));
		// This holds only if numeric strings compare as numbers; compared as text, "2" would sort
		// after "12".
		assertTrue((Boolean) evalExp("\"2\"<\"12\""));
		assertTrue((Boolean) evalExp("1=True"));
		assertFalse((Boolean) evalExp("1+1=3"));
		assertTrue((Boolean) evalExp("FALse<True"));
		assertTrue((Boolean) evalExp("1<\"a\""));
		assertTrue((Boolean) evalExp("11>true"));
		assertTrue((Boolean) evalExp("1-0<=1"));
		assertTrue((Boolean) evalExp("1-0>=1"));
		assertTrue((Boolean) evalExp("1+1<>3"));

		// 字符串测试
		assertEquals(evalExp("\"王小明\"&\"是个大笨蛋\""), "王小明是个大笨蛋");

		// The halfway case 10.125 rounds up to 10.13, an empty digits argument means 0 places, and
		// -10.523 becomes -11.0.
		assertEquals(evalExp("round(10.123,2)"), 10.12);
		assertEquals(evalExp("round(10.125,2)"), 10.13);
		assertEquals(evalExp("round(10.123,)"), 10.0);
		assertEquals(evalExp("round(-10.523)"), -11.0);
		assertEquals(evalExp("round(-10.423)"), -10.0);

		// TrunC drops digits toward zero, so -10.523 gives -10.0.
		assertEquals(evalExp("TrunC(10.123,2)"), 10.12);
		assertEquals(evalExp("TrunC(10.125,2)"), 10.12);
		assertEquals(evalExp("TrunC(10.123,)"), 10.);
		assertEquals(evalExp("TrunC(-10.523)"), -10.0);
		assertEquals(evalExp("TrunC(-10.423)"), -10.0);

		// Only the integer part is used as the character code, and code 79 is O.
		assertEquals(evalExp("cHar(79.01)"), "O");
		// Only the result is printed; there is no assertion.
		evalExp("cHar(1000.01)");
		assertEquals(evalExp("cHar(Code(\"Ophihi\"))"), "O");
		assertEquals(evalExp("cHar(Code(\"王小明\"))"), "王");
		// The expected words show that digits beyond the cents are dropped: 100.001 gives 壹佰圆整.
		assertEquals(evalExp("rmbdx(.01)"), "零圆零壹分");
		assertEquals(evalExp("rmbdx(100.01)"), "壹佰圆零壹分");
		assertEquals(evalExp("rmbdx(100.001)"), "壹佰圆整");
		assertEquals(evalExp("rmbdx(1234567891.001)"), "壹拾贰亿叁仟肆佰伍拾陆万柒仟捌佰玖拾壹圆整");
		assertEquals(evalExp("rmbdx(100010001000.11)"), "壹仟亿壹仟万零壹仟圆壹角壹分");
		assertEquals(evalExp("rmbdx(1100010000100.11)"), "壹万壹仟亿壹仟万零壹佰圆壹角壹分");
		assertEquals(evalExp("rmbdx(-.01)"), "负零圆零壹分");
		assertEquals(evalExp("rmbdx(-100.001)"), "负壹佰圆整");
		assertEquals(evalExp("rmbdx(0.001)"), "零圆整");
		assertEquals(evalExp("rmbdx(10.01)"), "壹拾圆零壹分");
		assertEquals(evalExp("rmbdx(1111111111.11)"), "壹拾壹亿壹仟壹佰壹拾壹万壹仟壹佰壹拾壹圆壹角壹分");

		System.out.println(Double.valueOf(Double.parseDouble("0.00001")).toString());
		System.out.println(Double.valueOf(Double.parseDouble("0.001")).toString());

		assertTrue((Boolean) evalExp("Exact(\"0.001\",\"0.001\")"));

		// find returns a 1-based character position; the optional third argument is where the
		// search starts.
		assertEquals(evalExp("find(\"ih\",\"hihihi\")"), 2.0);
		assertEquals(evalExp("find(\"h\",\"hihihi\")"), 1.0);
		assertEquals(evalExp("find(\"ih\",\"hihihi\",3)"), 4.0);
		// findb counts two bytes per character here, so ih, at character 2, starts at byte 3.
		assertEquals(evalExp("findb(\"ih\",\"hihihi\")"), 3.0);
		assertEquals(evalExp("findb(\"h\",\"hihihi\")"), 1.0);
		assertEquals(evalExp("findb(\"ih\",\"hihihi\",5)"), 7.0);

		assertEquals(evalExp("Left(\"hi1234\",2)"), "hi");
		// The B variants count bytes; a byte count that splits a character drops it, so 1 byte
		// gives an empty string and 3 bytes give h.
		assertEquals(evalExp("LeftB(\"hi1234\",2)"), "h");
		assertEquals(evalExp("LeftB(\"hi1234\",1)"), "");
		assertEquals(evalExp("LeftB(\"hi1234\",3)"), "h");

		assertEquals(evalExp("Right(\"hi1234\",2)"), "34");
		assertEquals(evalExp("RightB(\"hi1234\",2)"), "4");
		assertEquals(evalExp("RightB(\"hi1234\",3)"), "4");
		assertEquals(evalExp("RightB(\"hi1234\",1)"), "");

		assertEquals(evalExp("len(\"hi1234\")"), 6.0);
		// Six characters at two bytes each give 12.
		assertEquals(evalExp("lenB(\"hi1234\")"), 12.0);

		assertEquals(evalExp("mid(\"hi1234\",2,3)"), "i12");
		assertEquals(evalExp("midB(\"hi1234\",2,5)"), "hi");
		assertEquals(evalExp("midB(\"hi1234\",3,3)"), "i");

		assertEquals(evalExp("mod(7,2)"), 1.0);
		assertEquals(evalExp("sign(7)"), 1.0);
		assertEquals(evalExp("siGn(-7)"), -1.0);
		assertEquals(evalExp("sign(0)"), 0.0);

		assertTrue((Boolean) evalExp("not(1+1=3)"));
		// if evaluates only the branch it takes, so the malformed if() in the untaken branch
		// causes no error.
		assertEquals(evalExp("if(1+1=3,if(),2)"), 2.0);
		assertEquals(evalExp("if(1+1<>3,2,if())"), 2.0);
		// This time the taken branch is if(); there is no assertion, so only the printed result
		// shows what happens.
		evalExp("if(1+1=3,2,if())");
		// and stops at the first false, so the empty and() is never evaluated.
		assertFalse((Boolean) evalExp("and(1+1=3,and())"));
		evalExp("and(1+1<>3,and())");
		assertTrue((Boolean) evalExp("and(True,true,true,true,true,true,true,true,1=1,1=1,1=1,1=1)"));
		assertTrue((Boolean) evalExp("or(1+1<>3,or())"));
		evalExp("or(1+1<>3,or())");
		assertFalse((Boolean) evalExp("or(1+1=3,false,false,false,false,false,false,1=2,1=2,1=2,1=2)"));
		assertTrue((Boolean) evalExp("aNd(tRue,TRUe)"));

		// Arguments come in condition and value pairs; the value of the first true condition is
		// returned.
		assertEquals(evalExp("switch(1=2, 1, 2=1, 2, 1=2, 3,1=1, 4,true,5)"), 4.0);
		assertEquals(evalExp("switch(False, 1, null, 2, 1=2, 3,TRue, 4,true,5)"), 4.0);
		// null, -0.0 and false count as false, while the non-zero .1 counts as true.
		assertEquals(evalExp("switch(False, 1, null, 2, -0.0, 3,.1, 4,true,5)"), 4.0);
		assertEquals(evalExp("switch({false},1,.0,2,1-1,3,\"TRUE\", 4,true,5)"), 4.0);
		assertEquals(evalExp("switch(not({True}),1,{false},2,1-{1},3,\"TRUE\", 4,true,5)"), 4.0);
		// Only the chosen value is evaluated, so none of the 1/0 expressions run.
		assertEquals(evalExp("switch(1=2, 1/0, 2=1, if(true,1/0,1/0), 1=2, if(false,1/0,1/0),1=1, 4,if(true,1/0,1/0),1/0)"), 4.0);
		// When no condition is true the result is Exp.getNull().
		assertEquals(evalExp("switch(false, 1)"), Exp.getNull());
		assertEquals(evalExp("switch(false, 1, false, 2)"), Exp.getNull());

		// 问题测试
		assertEquals(evalExp("\"\"\"a\"&\"b\""), "\"ab");
		assertEquals(evalExp("\"\"\"\"\"a\"&\"b\""), "\"\"ab");
		assertEquals(evalExp("\"a\"&\"b\""), "ab");
		assertEquals(evalExp("\"a\"\"\"&\"b\""), "a\"b");
		// Braces quote their content as-is: inner braces and quotes are kept, so {{a}} gives {a}.
		assertEquals(evalExp("{a}&{b}"), "ab");
		assertEquals(evalExp("{{a}}&{b}"), "{a}b");
		assertEquals(evalExp("{\"a\"}&{b}"), "\"a\"b");
		assertEquals(evalExp("{\"a}&{\"b}"), "\"a\"b");
		assertEquals(evalExp("{\"\"a}&{\"\"b}"), "\"\"a\"\"b");
		assertEquals(evalExp("\"{a}\"&{\"\"b}"), "{a}\"\"b");
		assertEquals(evalExp("\"a::\"&\"b\""), "a::b");
		// % passes through both quote styles unchanged.
		assertEquals(evalExp("\"a%\"&{%b}"), "a%%b");
	}

	public void testVariable() {

	}
}
