package com.bokesoft.myerp.billui;

import java.util.ArrayList;
import java.util.Arrays;

import com.bokesoft.myerp.billui.function.IUIFunction;
import com.bokesoft.myerp.common.DebugUtil;
import com.bokesoft.myerp.common.HashMapKeyIgnoreCase;
import com.bokesoft.myerp.common.VariableFacade;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.exp.Exp;
import com.bokesoft.myerp.exp.IExpContext;
import com.bokesoft.myerp.mid.BillMidLib.MBillFormula;

/**
 * The formulas of one viewer. A call is answered, in this order, by the functions registered on
 * the viewer, those registered for every viewer (registerExFunction), SetValue(field, value) and
 * Value(field), DBSQLPre/DBSQLPreGetValue (run by the middle tier through Request), and
 * Class.method(...) on the instance kept under the class name; any other name is an error. A bare
 * name reads, in this order, the viewer's UI variable, a field (its key: Value(Name) reads it), or
 * the Env's value (VariableFacade).
 */
public class BillUIExp implements IExpContext {
	private static final String MID = "com.bokesoft.myerp.mid.BillMidLib.MBillFormula";
	private static final HashMapKeyIgnoreCase<IUIFunction> GLOBAL = new HashMapKeyIgnoreCase<IUIFunction>();
	private final BillViewer viewer;
	private final HashMapKeyIgnoreCase<IUIFunction> functions = new HashMapKeyIgnoreCase<IUIFunction>();
	private final HashMapKeyIgnoreCase<Object> instances = new HashMapKeyIgnoreCase<Object>();

	BillUIExp(BillViewer viewer) {
		this.viewer = viewer;
	}

	/** Registers the function for the formulas of every viewer. */
	public static synchronized void registerExFunction(IUIFunction function) {
		put(GLOBAL, function);
	}

	private static synchronized IUIFunction global(String name) {
		return GLOBAL.get(name);
	}

	private static void put(HashMapKeyIgnoreCase<IUIFunction> map, IUIFunction function) {
		for (String name : function.getNames()) {
			map.put(name, function);
		}
	}

	/** Registers the function on this viewer; null drops the functions registered on it so far. */
	void register(IUIFunction function) {
		if (function == null) {
			functions.clear();
		} else {
			put(functions, function);
		}
	}

	HashMapKeyIgnoreCase<Object> getInstances() {
		return instances;
	}

	/** The formula's value; a failure is logged under the formula's name and gives null. */
	public Object evaluate(String exp, String name) {
		try {
			return Exp.getInstance().eval(this, exp);
		} catch (Throwable e) {
			DebugUtil.error("formula " + name + " failed: " + e.getMessage());
			return null;
		}
	}

	public String evaluateString(String exp) {
		return VarUtil.toString(evaluate(exp, exp));
	}

	@Override
	public Object functionEval(String name, Object[] paras) throws Throwable {
		if (paras == null) {
			if (viewer.getUIVariable().containsKey(name)) {
				return viewer.getUIVariable().get(name);
			}
			return viewer.getMetaTable().MetaFields.exists(name) ? name : VariableFacade.getVariable(viewer.getEnv(), name);
		}
		IUIFunction f = functions.get(name);
		f = f == null ? global(name) : f;
		if (f != null) {
			return f.eval(viewer, name, paras);
		}
		if (name.equalsIgnoreCase("SetValue")) {
			viewer.setValue(VarUtil.toString(paras[0]), paras[1]);
			return paras[1];
		}
		if (name.equalsIgnoreCase("Value")) {
			return viewer.getValue(VarUtil.toString(paras[0]));
		}
		if (name.equalsIgnoreCase("DBSQLPre") || name.equalsIgnoreCase("DBSQLPreGetValue")) {
			Request r = Request.create(MID, "midFunction", viewer.getEnv(), false);
			r.addPara(0, name);
			r.addPara(1, new ArrayList<Object>(Arrays.asList(paras)));
			r.addReturnObject();
			r.request();
			return r.getReturnValue();
		}
		int dot = name.lastIndexOf('.');
		Object target = dot < 0 ? null : instances.get(name.substring(0, dot));
		if (target != null) {
			return MBillFormula.call(target, name.substring(dot + 1), paras);
		}
		throw new BKException("unknown function " + name);
	}

	@Override
	public boolean existPara(String paraName) {
		return viewer.getUIVariable().containsKey(paraName) || viewer.getMetaTable().MetaFields.exists(paraName)
				|| VariableFacade.getVariable(viewer.getEnv(), paraName) != null;
	}

	@Override
	public String[] getExtendImpClass() {
		return instances.keySet().toArray(new String[0]);
	}

	@Override
	public IExpContext getNextLayer() {
		return null;
	}

	@Override
	public Object getContextData() {
		return viewer;
	}

	@Override
	public IExpContext newContext(HashMapKeyIgnoreCase<Object> expFunctionParas) {
		throw new UnsupportedOperationException("viewer formulas take no parameters");
	}

	/** Drops what was registered on this viewer: its functions and instances. */
	@Override
	public void clear() {
		functions.clear();
		instances.clear();
	}
}
