/*
 * JUnit 3 tests and a console driver for the expression engine, covering parsing, evaluation and
 * one type check. Parsing goes through Exp.preDealOuter and Parser into an ASTRoot, which
 * PostfixVisitor renders as text tagged V_, C_, N_, B_, S_ or F_. Evaluation calls
 * Exp.getInstance().eval with the shared expContextImplInstance, whose functionEval answers a few
 * named functions. TestCase runs the methods whose names start with "test"; main instead runs
 * testParse and then prints a list of evaluations.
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

public class TestExp2 extends TestCase{

	/**
	 * Context handed to every eval call in evalExp; set once by whichever constructor built the
	 * test.
	 */
	private ExpContextImpl expContextImplInstance;

	/**
	 * testParse runs first, so a failed assertion there throws and the catch at the end skips all
	 * the printing below.
	 */
	public static void main(String[] args) {
		try {
			   TestExp2 te = new TestExp2();
			te.testParse();
			
			// evalExp already prints ">evalExp.return:" plus the result, so each value here
			// appears twice.
			System.out.println(te.evalExp("1234.0"));
			System.out.println(te.evalExp("1234.90-1234.80"));
			System.out.println(te.evalExp("1234.05-1234.01"));
			System.out.println(te.evalExp("1234.12-5678.321"));
			System.out.println(te.evalExp("1234.12-5678.32"));
			System.out.println(te.evalExp("1234.12-5678"));
			System.out.println(te.evalExp("1234-5678"));
			System.out.println(te.evalExp("1-2"));
			System.out.println(te.evalExp("1.0001-1.0000"));
			
			System.out.println(te.evalExp("Format(12345678,{###,###})"));
			System.out.println(te.evalExp("Format(13235.2,{###,###.00})"));
			
			// With no arguments, a Date call that reaches ExpContextImpl.functionEval returns new
			// Date(), so these lines change from run to run.
			System.out.println(te.evalExp("Format(Date(),{M})"));
			System.out.println(te.evalExp("Format(Date(),{yyyy-MM-dd 00:00:00})"));
			System.out.println(te.evalExp("0.0*-1"));
			
			System.out.println(te.evalExp("0.2356006=0.2356007"));
			
			System.out.println(te.evalExp("0.0=-0.0"));
			System.out.println(te.evalExp("0.0-0.04"));
			System.out.println(te.evalExp("0-0.04"));
			
			// Double.compareTo orders -0.0 below 0.0, so the first comparison prints -1 even
			// though the two are equal under ==.
			Double d0 = -0.0d; 
			Double d1 = 0.0d; 
			Double d2 = 0.00001d; 
			Double d3 = 0.0d; 
			Integer i4 = 0; 
			
			System.out.println(d0.compareTo(d1));
			System.out.println(d1.compareTo(d2));
			System.out.println(d1.compareTo(d3));
			
			// Double.equals is false for any argument that is not a Double, so comparing 0.0 with
			// Integer 0 prints false.
			System.out.println(d1.equals(i4));
			
			// Right keeps the last 4 characters: "0000"&"0086" is "00000086", which gives
			// "No0086". With 6 kept, "0090086" gives "No090086".
			System.out.println(te.evalExp("{No}&Right({0000}&{0086},4)"));
			// "0000"&"00086" is "000000086"; its last 4 characters give "No0086", the same as the
			// line above.
			System.out.println(te.evalExp("{No}&Right({0000}&{00086},4)"));
			// "0000"&"9086" is "00009086", so keeping 4 characters gives "No9086".
			System.out.println(te.evalExp("{No}&Right({0000}&{9086},4)"));
			System.out.println(te.evalExp("{No}&Right({00}&{90086},6)"));
			
			// The pattern always shows six decimals, so -234212.04 prints as -234212.040000.
			System.out.println(new DecimalFormat("#0.000000").format(Double.parseDouble("-234212.04")));
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	public TestExp2() {
		this.expContextImplInstance = new ExpContextImpl();
	}
	/**
	 * Lets a caller supply a different context for evalExp to use.
	 */
	public TestExp2(ExpContextImpl expContextImplInstance) {
		this.expContextImplInstance = expContextImplInstance;
	}

	/**
	 * Minimal IExpContext: it names no parameters, has no next layer, builds no child context and
	 * returns itself as its context data.
	 */
	public static class ExpContextImpl implements IExpContext {

		public ExpContextImpl() {
			super();
		}

		public String[] getExtendImpClass() {
			return null;
		}

		public IExpContext getNextLayer() {
			return null;
		}

		public Object getContextData() {
			return this;
		}

		/**
		 * Dispatches on the function name, ignoring case; paras holds the already-given arguments
		 * in order. evalExp catches only ParseException, so the RuntimeException for an unknown
		 * name reaches the test.
		 */
		public Object functionEval(String name, Object[] paras) throws Throwable {
			if ("Format".equalsIgnoreCase(name)) {
				// The pattern is turned into text by concatenation, so a null second argument
				// becomes "null".
				return ModCommon.format(paras[0], paras[1] + "");
			} else if ("Date".equalsIgnoreCase(name)) {
				// Exactly two arguments are both passed to DateUtil.format as strings and the text
				// is converted by DateUtil.getDate; any other count, including none, returns the
				// current time.
				if (paras.length == 2) {
					return DateUtil.getDate(DateUtil.format(paras[0] + "", paras[1] + ""));
				} else {
					return new Date();
				}
			} else if ("GetVariable".equalsIgnoreCase(name)) {
				// Returns the first argument as text, so a lookup yields its own name; calling it
				// with no arguments throws ArrayIndexOutOfBoundsException.
				return "" + paras[0];
			} else if ("Print".equalsIgnoreCase(name)) {
				for (Object obj : paras) {
					System.out.println(obj);
				}
				// Returning true lets Print sit inside And or If without changing the outcome.
				return true;
			}else if ("TestBKFilter".equalsIgnoreCase(name)){
				//test bkFilter
				BKRowSet rst = new BKRowSet();
				// Only the second argument is used, so TestBKFilter needs at least two; the result
				// is bkSize of a new rowset with that filter set.
				rst.setFilter(new String(paras[1] + ""));
				return rst.bkSize();
			} else {
				throw new RuntimeException("unknown function:" + name);
			}
		}

		/**
		 * Answering false for every name means no identifier counts as a known parameter here.
		 */
		public boolean existPara(String name) {
			return false;
		}

		public IExpContext newContext(HashMapKeyIgnoreCase<Object> expFunctionParas) throws Throwable {
			return null;
		}

		public void clear() {
		}
	}

	/**
	 * The first three expressions are parsed and printed only; the assertions after them compare
	 * the rendered tree exactly.
	 */
	public void testParse() {

		this.parseString("And(And(setValue(callcentermessage, {来电号码:13900001111 来电类型:召请 座席号:813 设备号码:09SY02123088 来电时间:20090602 联系人:555 校验码:dbee2ad818a24576d9f1c5ff09e4652e}),setValue(MACHINE_NO, {09SY02123088})),setValue(fuwuneirong1, {666}))");
		this.parseString("And ( ReadOnly( ), DicStatus() <> -3)");
		this.parseString("IF(BillKey()=\"caigoudingdan\",kucunshuliang-kucunshouhuoshuliang+kucuntuihuoshuliang,0)");
		assertTrue(this.parseString("abc&def").equals("&(V_abc,V_def)"));
		assertTrue(this.parseString("\"abc\"&def").equals("&(C_abc,V_def)"));
		assertTrue(this.parseString("ab1&def").equals("&(V_ab1,V_def)"));
		assertTrue(this.parseString("\"123\"&def").equals("&(C_123,V_def)"));
		assertTrue(this.parseString("{123}&def").equals("&(C_123,V_def)"));
		assertTrue(this.parseString("(123)&def").equals("&(N_123,V_def)"));
		assertTrue(this.parseString("abc& hef").equals("&(V_abc,V_hef)"));
		assertTrue(this.parseString("abc&hef").equals("&(V_abc,V_hef)"));
		assertTrue(this.parseString("123& hef").equals("&(N_123,V_hef)"));
		assertTrue(this.parseString("123&hef").equals("&(N_123,V_hef)"));
		assertTrue(this.parseString("123&def").equals("&(N_123,V_def)"));
		
		// An unquoted argument to GetProp renders as C_ text, and so does a dotted name or a
		// keyword such as if or and.
		assertTrue(this.parseString("GetProp(abs)").equals("getprop(C_abs)"));
		assertTrue(this.parseString("GetProp(Code)").equals("getprop(C_Code)"));
		// Keywords and function names used as bare names become V_ values, and a chain of + nests
		// to the left.
		assertTrue(this.parseString("GetProp(Code)+abs+code+if+and+or+getprop").equals("+(+(+(+(+(+(getprop(C_Code),V_abs),V_code),V_if),V_and),V_or),V_getprop)"));
		assertTrue(this.parseString("GetProp(if)").equals("getprop(C_if)"));
		assertTrue(this.parseString("GetProp(and)").equals("getprop(C_and)"));
		assertTrue(this.parseString("GetProp(or)").equals("getprop(C_or)"));
		assertTrue(this.parseString("GetProp(getprop)").equals("getprop(C_getprop)"));
		assertTrue(this.parseString("getprop(Supplier,Code,1)").equals("getprop(C_Supplier,C_Code,N_1)"));
		assertTrue(this.parseString("MATERIALDTL.DealerID").equals("V_MATERIALDTL.DealerID"));
		assertTrue(this.parseString("Supplier=Getprop(MtlID,MATERIALDTL.DealerID)").equals("=(V_Supplier,getprop(C_MtlID,C_MATERIALDTL.DealerID))"));
		// if, and and or render with S_, while int, abs and left render with F_.
		assertTrue(this.parseString("if(Sequence=0,\"自动编号\",Sequence)").equals("S_if(=(V_Sequence,N_0),C_自动编号,V_Sequence)"));
		assertTrue(this.parseString("a+bb").equals("+(V_a,V_bb)"));
		assertTrue(this.parseString("1+1").equals("+(N_1,N_1)"));
		assertTrue(this.parseString("a@+b@b").equals("+(V_a@,V_b@b)"));
		assertTrue(this.parseString("1+1").equals("+(N_1,N_1)"));
		assertTrue(this.parseString("True>=fALse+true-False").equals(">=(B_true,-(+(B_false,B_true),B_false))"));
		// Unary minus binds tighter than * and ^, so each -1 becomes -(N_1) before the operators
		// apply.
		assertTrue(this.parseString("-1*-1--1^-1").equals("-(*(-(N_1),-(N_1)),^(-(N_1),-(N_1)))"));
		// Precedence from loosest to tightest is =, &, +, *, ^: 6="5"&4+3*2^1 nests as =(6, &("5",
		// +(4, *(3, ^(2,1))))).
		assertTrue(this.parseString("6=\"5\"&4+3*2^1").equals("=(N_6,&(C_5,+(N_4,*(N_3,^(N_2,N_1)))))"));
		assertTrue(this.parseString("6=hihi&4+3*2^1").equals("=(N_6,&(V_hihi,+(N_4,*(N_3,^(N_2,N_1)))))"));
		// with sub exp
		assertTrue(this.parseString("hihi(\"haHa\"\"\",1+2,(3*4),haha(1,2),ha)+hI").equals(
				"+(hihi(C_haHa\",+(N_1,N_2),*(N_3,N_4),haha(N_1,N_2),C_ha),V_hI)"));
		assertTrue(this.parseString("hihi(\"haha(\"\"\",1+2,(3*4),haha(1,haha(),2),ha)+hi").equals(
				"+(hihi(C_haha(\",+(N_1,N_2),*(N_3,N_4),haha(N_1,haha(),N_2),C_ha),V_hi)"));
		// Keyword test
		assertTrue(this.parseString("and(true, if(true,hihi,or(true,false)))").equals(
				"S_and(B_true,S_if(B_true,V_hihi,S_or(B_true,B_false)))"));
		assertTrue(this.parseString("aBS(LefT())").equals("F_abs(F_left())"));
		// In a call to an unknown function a bare name is rendered as C_ text, yet in if or and it
		// stays a V_ value, as the later cases show.
		assertTrue(this.parseString("hihi(haha)").equals("hihi(C_haha)"));
		// full sample
		assertTrue(this.parseString("hihi(haha +hehe,hihi(hihi()),hi)").equals(
				"hihi(+(V_haha,V_hehe),hihi(hihi()),C_hi)"));
		assertTrue(this.parseString("hihi(haha +hehe,hi*hi,hi(hihi()),hi)").equals(
				"hihi(+(V_haha,V_hehe),*(V_hi,V_hi),hi(hihi()),C_hi)"));
		assertTrue(this.parseString("if(haha +hehe,hi*hi,and(hihi,int(haha)),(hihi()),hi)").equals(
				"S_if(+(V_haha,V_hehe),*(V_hi,V_hi),S_and(V_hihi,F_int(V_haha)),hihi(),V_hi)"));
		assertTrue(this.parseString("1>2").equals(">(N_1,N_2)"));
		assertTrue(this.parseString("hihi(1>2)").equals("hihi(>(N_1,N_2))"));
		assertTrue(this.parseString("hihi(((1+1)=3))").equals("hihi(=(+(N_1,N_1),N_3))"));
		assertTrue(this.parseString("int(1.1)+hihi(((1+1)=3))").equals(
				"+(F_int(N_1.1),hihi(=(+(N_1,N_1),N_3)))"));
		assertTrue(this.parseString("int(1.1)+InT(1.2)+Int(((1+1)>3))").equals(
				"+(+(F_int(N_1.1),F_int(N_1.2)),F_int(>(+(N_1,N_1),N_3)))"));
		assertTrue(this.parseString("Int(1+1>3)").equals("F_int(>(+(N_1,N_1),N_3))"));
		// null parameter
		assertTrue(this.parseString("hihi(,,hihi,)").equals("hihi(C_,C_,C_hihi,C_)"));
		assertTrue(this.parseString("and(,,hihi,)").equals("S_and(C_,C_,V_hihi,C_)"));
		assertTrue(this.parseString("\"王小明\"").equals("C_王小明"));
		// | and : are kept inside names and text.
		assertTrue(this.parseString("a|b(c:d,e|:f)").equals("a|b(C_c:d,C_e|:f)"));
		assertTrue(this.parseString("GetProp(TaxRate,TaxRate)&{%}").equals("&(getprop(C_TaxRate,C_TaxRate),C_%)"));
		assertTrue(this.parseString("GetProp(TaxRate,TaxRate)*100&{%}").equals("&(*(getprop(C_TaxRate,C_TaxRate),N_100),C_%)"));
		assertTrue(this.parseString("GetProp(TaxRate,TaxRate)*100 &{%}").equals("&(*(getprop(C_TaxRate,C_TaxRate),N_100),C_%)"));
	}

	/**
	 * Prints a ready-to-paste assertTrue line holding the input and its rendering; on any
	 * Throwable it prints the stack trace and returns "", which fails any assertion comparing it.
	 */
	private String parseString(String s) {
		try {
			// The replacement "\\\\\"" puts a backslash before each quote, so "abc" is echoed as
			// \"abc\".
			System.out.print("assertTrue(parseString(\""+s.replaceAll("\"", "\\\\\"")+"\").equals(\"");
			// preDealOuter runs before the Parser sees the text, so the tree is built from its
			// output.
			s = Exp.preDealOuter(s);
			Parser parser = new Parser(new StringReader(s));
			ASTRoot n = (ASTRoot) parser.Start();
			PostfixVisitor v = new PostfixVisitor();
			StringBuffer bf = new StringBuffer();
			// The visitor appends into the buffer it is given and hands back the same buffer type.
			bf = (StringBuffer) v.visit(n, bf);
			System.out.println(bf.toString().replaceAll("\"", "\\\\\"")+"\"));");
			return bf.toString();
		} catch (Throwable e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * assertEquals compares with equals, so numeric results must be Double values matching the
	 * literals exactly.
	 */
	public void testEval() {
		// Number
		assertEquals(this.evalExp("1+1.1"), 2.1d);
		assertEquals(this.evalExp("1+1.1+4"), 6.1d);
		assertEquals(this.evalExp("int(1.1)+InT(1.2)+Int(((1+1)))"), 4.0d);
		// string
		assertEquals(this.evalExp("\"1\"&\"2\""), "12");
		// number
		assertEquals(this.evalExp("\"1\"+\"2\""), 3.0d);
		// number and string
		assertEquals(this.evalExp("1++\"2\""), 3.0d);
		// true counts as 1 in arithmetic: +1++true is 1+1, giving 2.0.
		assertEquals(this.evalExp("+1++true"), 2.0d);
		// number
		assertEquals(this.evalExp("\"1\"-\"2\""), -1.0d);
		// number and string
		assertEquals(this.evalExp("1--\"2\""), 3.0d);
		assertEquals(this.evalExp("-1--true"), 0.0d);
		// ^ binds first: 3^2 is 9, 2*9 is 18, 18/6 is 3.
		assertEquals(this.evalExp("2*3^2/6"), 3d);
		// string
		assertTrue((Boolean) this.evalExp("\"ab\"=\"ab\""));
		// string
		assertFalse((Boolean) this.evalExp("\"Ab\"<\"ab\""));
		assertTrue((Boolean) this.evalExp("\"bc\">\"abc\""));
		assertTrue((Boolean) this.evalExp("\"abc\"<=\"bc\""));
		assertTrue((Boolean) this.evalExp("\"bc\">=\"abc\""));
		assertTrue((Boolean) this.evalExp("\"b\"<>\"ab\""));
		// As plain text "2" sorts after "12", so this holds only if number-like strings compare as
		// numbers.
		assertTrue((Boolean) this.evalExp("\"2\"<\"12\""));
		// number or boolean
		assertTrue((Boolean) this.evalExp("1=True"));
		assertFalse((Boolean) this.evalExp("1+1=3"));
		assertTrue((Boolean) this.evalExp("FALse<True"));
		// number or boolean or string
		assertTrue((Boolean) this.evalExp("1<\"a\""));
		assertTrue((Boolean) this.evalExp("11>true"));
		assertTrue((Boolean) this.evalExp("1-0<=1"));
		assertTrue((Boolean) this.evalExp("1-0>=1"));
		assertTrue((Boolean) this.evalExp("1+1<>3"));
		// Exp
		assertEquals(this.evalExp("\"王小明\"&\"是个大笨蛋\""), "王小明是个大笨蛋");
		// Function
		// Math
		assertEquals(this.evalExp("round(10.123,2)"), 10.12d);
		// round rounds 10.125 up to 10.13, while TrunC below drops the digit and gives 10.12.
		assertEquals(this.evalExp("round(10.125,2)"), 10.13d);
		// An empty digit count rounds to zero places, so 10.123 gives 10.
		assertEquals(this.evalExp("round(10.123,)"), 10d);
		// round moves -10.523 to -11, while TrunC below drops the fraction and gives -10.
		assertEquals(this.evalExp("round(-10.523)"), -11d);
		assertEquals(this.evalExp("round(-10.423)"), -10d);
		assertEquals(this.evalExp("TrunC(10.123,2)"), 10.12d);
		assertEquals(this.evalExp("TrunC(10.125,2)"), 10.12d);
		assertEquals(this.evalExp("TrunC(10.123,)"), 10d);
		assertEquals(this.evalExp("TrunC(-10.523)"), -10d);
		assertEquals(this.evalExp("TrunC(-10.423)"), -10d);
		// The fraction is dropped and code 79 is the letter O.
		assertEquals(this.evalExp("cHar(79.01)"), "O");
		// Only printed, with no assertion on the result.
		this.evalExp("cHar(1000.01)");
		assertEquals(this.evalExp("cHar(Code(\"Ophihi\"))"), "O");
		assertEquals(this.evalExp("cHar(Code(\"王小明\"))"), "王");
		assertEquals(this.evalExp("rmbdx(.01)"), "零圆零壹分");
		assertEquals(this.evalExp("rmbdx(100.01)"), "壹佰圆零壹分");
		// Digits past the cents are dropped, so 100.001 gives the whole-amount form.
		assertEquals(this.evalExp("rmbdx(100.001)"), "壹佰圆整");
		assertEquals(this.evalExp("rmbdx(1234567891.001)"), "壹拾贰亿叁仟肆佰伍拾陆万柒仟捌佰玖拾壹圆整");
		assertEquals(this.evalExp("rmbdx(100010001000.11)"), "壹仟亿壹仟万零壹仟圆壹角壹分");
		assertEquals(this.evalExp("rmbdx(1100010000100.11)"), "壹万壹仟亿壹仟万零壹佰圆壹角壹分");
		assertEquals(this.evalExp("rmbdx(-.01)"), "负零圆零壹分");
		assertEquals(this.evalExp("rmbdx(-100.001)"), "负壹佰圆整");
		assertEquals(this.evalExp("rmbdx(0.001)"), "零圆整");
		assertEquals(this.evalExp("rmbdx(10.01)"), "壹拾圆零壹分");
		assertEquals(this.evalExp("rmbdx(1111111111.11)"), "壹拾壹亿壹仟壹佰壹拾壹万壹仟壹佰壹拾壹圆壹角壹分");
		// Double.toString prints 0.00001 as 1.0E-5 but 0.001 as 0.001, since values below 10^-3
		// switch to exponent form.
		System.out.println(Double.valueOf(Double.parseDouble("0.00001")).toString());
		System.out.println(Double.valueOf(Double.parseDouble("0.001")).toString());
		assertTrue((Boolean) this.evalExp("Exact(\"0.001\",\"0.001\")"));
		// String
		assertEquals(this.evalExp("find(\"ih\",\"hihihi\")"), 2d);
		assertEquals(this.evalExp("find(\"h\",\"hihihi\")"), 1d);
		assertEquals(this.evalExp("find(\"ih\",\"hihihi\",3)"), 4d);
		// findb counts 2 bytes per character here, so character 2 starts at byte 3, and a start of
		// 5 finds the match at byte 7.
		assertEquals(this.evalExp("findb(\"ih\",\"hihihi\")"), 3d);
		assertEquals(this.evalExp("findb(\"h\",\"hihihi\")"), 1d);
		assertEquals(this.evalExp("findb(\"ih\",\"hihihi\",5)"), 7d);
		assertEquals(this.evalExp("Left(\"hi1234\",2)"), "hi");
		assertEquals(this.evalExp("LeftB(\"hi1234\",2)"), "h");
		// One byte is half a character, so nothing is returned; three bytes still give only "h".
		assertEquals(this.evalExp("LeftB(\"hi1234\",1)"), "");
		assertEquals(this.evalExp("LeftB(\"hi1234\",3)"), "h");
		assertEquals(this.evalExp("Right(\"hi1234\",2)"), "34");
		assertEquals(this.evalExp("RightB(\"hi1234\",2)"), "4");
		assertEquals(this.evalExp("RightB(\"hi1234\",3)"), "4");
		assertEquals(this.evalExp("RightB(\"hi1234\",1)"), "");
		assertEquals(this.evalExp("len(\"hi1234\")"), 6d);
		// Six characters at 2 bytes each give 12.
		assertEquals(this.evalExp("lenB(\"hi1234\")"), 12d);
		assertEquals(this.evalExp("mid(\"hi1234\",2,3)"), "i12");
		assertEquals(this.evalExp("midB(\"hi1234\",2,5)"), "hi");
		assertEquals(this.evalExp("midB(\"hi1234\",3,3)"), "i");
		assertEquals(this.evalExp("mod(7,2)"), 1d);
		assertEquals(this.evalExp("sign(7)"), 1d);
		assertEquals(this.evalExp("siGn(-7)"), -1d);
		assertEquals(this.evalExp("sign(0)"), 0d);
		// logic
		assertTrue((Boolean) this.evalExp("not(1+1=3)"));
		// exp
		assertEquals(this.evalExp("if(1+1=3,if(),2)"), 2d);
		assertEquals(this.evalExp("if(1+1<>3,2,if())"), 2d);
		// Here the empty if() is the chosen branch; the result is only printed.
		this.evalExp("if(1+1=3,2,if())");
		// and stops at the first false, so the empty and() after it is not evaluated.
		assertFalse((Boolean) this.evalExp("and(1+1=3,and())"));
		this.evalExp("and(1+1<>3,and())");
		assertTrue((Boolean) this.evalExp("and(True,true,true,true,true,true,true,true,1=1,1=1,1=1,1=1)"));
		assertTrue((Boolean) this.evalExp("or(1+1<>3,or())"));
		this.evalExp("or(1+1<>3,or())");
		assertFalse((Boolean) this.evalExp("or(1+1=3,false,false,false,false,false,false,1=2,1=2,1=2,1=2)"));
		assertTrue((Boolean) this.evalExp("aNd(tRue,TRUe)"));
		// Other
		assertEquals(this.evalExp("switch(1=2, 1, 2=1, 2, 1=2, 3,1=1, 4,true,5)"), 4d);
		assertEquals(this.evalExp("switch(False, 1, null, 2, 1=2, 3,TRue, 4,true,5)"), 4d);
		// -0.0 counts as false and .1 as true, so the fourth pair wins again.
		assertEquals(this.evalExp("switch(False, 1, null, 2, -0.0, 3,.1, 4,true,5)"), 4d);
		assertEquals(this.evalExp("switch({false},1,.0,2,1-1,3,\"TRUE\", 4,true,5)"), 4d);
		assertEquals(this.evalExp("switch(not({True}),1,{false},2,1-{1},3,\"TRUE\", 4,true,5)"), 4d);
		// Values of pairs not taken, each holding 1/0, are never evaluated.
		assertEquals(this
				.evalExp("switch(1=2, 1/0, 2=1, if(true,1/0,1/0), 1=2, if(false,1/0,1/0),1=1, 4,if(true,1/0,1/0),1/0)"),
				4d);
		
		// When no condition is true the result is Exp.getNull().
		assertEquals(this.evalExp("switch(false, 1)"), Exp.getNull());
		assertEquals(this.evalExp("switch(false, 1, false, 2)"), Exp.getNull());

		// Inside quotes a doubled quote stands for one quote character. Inside braces quotes are
		// kept as written, as the cases below show.
		assertEquals(this.evalExp("\"\"\"a\"&\"b\""), "\"ab");
		assertEquals(this.evalExp("\"\"\"\"\"a\"&\"b\""), "\"\"ab");
		assertEquals(this.evalExp("\"a\"&\"b\""), "ab");
		assertEquals(this.evalExp("\"a\"\"\"&\"b\""), "a\"b");
		
		assertEquals(this.evalExp("{a}&{b}"), "ab");
		// Outer braces delimit the text, so the inner braces stay in the result.
		assertEquals(this.evalExp("{{a}}&{b}"), "{a}b");
		assertEquals(this.evalExp("{\"a\"}&{b}"), "\"a\"b");
		assertEquals(this.evalExp("{\"a}&{\"b}"), "\"a\"b");
		assertEquals(this.evalExp("{\"\"a}&{\"\"b}"), "\"\"a\"\"b");
		assertEquals(this.evalExp("\"{a}\"&{\"\"b}"), "{a}\"\"b");
		assertEquals(this.evalExp("\"a::\"&\"b\""), "a::b");
		// % stays as written in both quoted and braced text.
		assertEquals(this.evalExp("\"a%\"&{%b}"), "a%%b");
	}

	/**
	 * A ParseException is printed and turned into null; any other unchecked exception reaches the
	 * caller.
	 */
	public Object evalExp(String exp) {
		try {
			Object o = Exp.getInstance().eval(expContextImplInstance, exp);
			System.out.println(">evalExp.return:"+o);
			return o;
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void testConvert() {
		// A string with a leading letter is not read as a number, while "1.1" is.
		assertFalse(TypeConvert.canGetDouble("a1.1", false));
		assertTrue(TypeConvert.canGetDouble("1.1", false));
	}

	/**
	 * Has no body, so TestCase reports it as passing.
	 */
	public void testVariable() {
	}
}
