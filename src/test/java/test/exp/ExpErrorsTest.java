/*
 * Checks how the expression engine reports failures. A syntax error comes out directly as a
 * ParseException. A call that no Layer in a chain can answer comes out as a ParseException that
 * wraps the RuntimeException a Layer threw. Layer answers only its own name, so chaining two of
 * them shows the engine falling through getNextLayer to the inner one.
 */
package test.exp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bokesoft.myerp.common.HashMapKeyIgnoreCase;
import com.bokesoft.myerp.exp.Exp;
import com.bokesoft.myerp.exp.IExpContext;
import com.bokesoft.myerp.exp.ParseException;

import org.junit.Test;

public class ExpErrorsTest {
	/** A layer that knows one name: as a function it gives its argument count, as a variable a text. */
	static class Layer implements IExpContext {
		final String known;
		final IExpContext next;

		Layer(String known, IExpContext next) {
			this.known = known;
			this.next = next;
		}

		public Object functionEval(String name, Object[] paras) {
			if (!name.equalsIgnoreCase(known)) {
				throw new RuntimeException("unknown function:" + name);
			}
			// As the last test shows, a bare name arrives with null paras and yields a text; a
			// call yields its argument count, so B(1,x) gives 2.
			return paras == null ? "value of " + name : (Object) paras.length;
		}

		public boolean existPara(String paraName) {
			return paraName.equalsIgnoreCase(known);
		}

		public IExpContext getNextLayer() {
			return next;
		}

		public String[] getExtendImpClass() {
			return null;
		}

		public Object getContextData() {
			return null;
		}

		public IExpContext newContext(HashMapKeyIgnoreCase<Object> expFunctionParas) {
			return null;
		}

		public void clear() {
		}
	}

	@Test
	public void parseErrorIsAParseException() {
		ParseException e = assertThrows(ParseException.class, () -> Exp.getInstance().eval(null, "1+(2"));
		assertTrue(e.getMessage(), e.getMessage().startsWith("')' expected"));
	}

	@Test
	public void unknownFunctionFailsAfterEveryLayer() {
		IExpContext ctx = new Layer("a", new Layer("b", null));
		ParseException e = assertThrows(ParseException.class, () -> Exp.getInstance().eval(ctx, "c(1)"));
		// Both layers throw the same message for c, so the cause's text is the same whichever
		// layer failed last.
		assertEquals("unknown function:c", e.getCause().getMessage());
	}

	@Test
	public void nextLayerAnswersFunctionsAndNames() throws ParseException {
		IExpContext ctx = new Layer("a", new Layer("b", null));
		// Names match case-insensitively: "B" misses layer a, is found in layer b, and its two
		// arguments give 2.
		assertEquals(2, Exp.getInstance().eval(ctx, "B(1,x)"));
		assertEquals("value of b!", Exp.getInstance().eval(ctx, "b&{!}"));
	}
}
