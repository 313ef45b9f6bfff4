package com.bokesoft.myerp.mid.BillMidLib;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import com.bokesoft.myerp.common.DebugUtil;
import com.bokesoft.myerp.common.HashMapKeyIgnoreCase;
import com.bokesoft.myerp.common.VariableFacade;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.exp.Exp;
import com.bokesoft.myerp.exp.IExpContext;
import com.bokesoft.myerp.mid.IMidFunction;

/**
 * The formulas of one middle-tier context. A call is answered, in this order, by the functions
 * registered on this context, those registered for every context (registerFunction),
 * DBSQLPre/DBSQLPreGetValue, and Class.method(...) on the instance kept under the class name;
 * any other name is an error. Bare names read VariableFacade's values of the context's Env.
 */
public class MBillFormula implements IExpContext {
	private static final HashMapKeyIgnoreCase<IMidFunction> GLOBAL = new HashMapKeyIgnoreCase<IMidFunction>();
	private final IContext context;
	private final HashMapKeyIgnoreCase<IMidFunction> functions = new HashMapKeyIgnoreCase<IMidFunction>();
	private final HashMapKeyIgnoreCase<Object> instances = new HashMapKeyIgnoreCase<Object>();

	/** A statement of DBSQLPre with its parameters, run by DBSQLPreGetValue. */
	private static class Prepared implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		final String sql;
		final Object[] paras;

		Prepared(String sql, Object[] paras) {
			this.sql = sql;
			this.paras = paras;
		}
	}

	public MBillFormula(IContext context) {
		this.context = context;
	}

	/** Registers the function for the formulas of every context. */
	public static synchronized void registerFunction(IMidFunction function) {
		put(GLOBAL, function);
	}

	private static synchronized IMidFunction global(String name) {
		return GLOBAL.get(name);
	}

	private static void put(HashMapKeyIgnoreCase<IMidFunction> map, IMidFunction function) {
		for (String name : function.getNames()) {
			map.put(name, function);
		}
	}

	/** Registers the function on this context; null drops the functions registered on it so far. */
	void register(IMidFunction function) {
		if (function == null) {
			functions.clear();
		} else {
			put(functions, function);
		}
	}

	/** The instances whose public methods formulas call as ClassName.method(...), by class name. */
	HashMapKeyIgnoreCase<Object> getInstances() {
		return instances;
	}

	/**
	 * The client's formulas reach this tier's functions here (through Request): the function of a
	 * new context's formulas on evaluated arguments (BillUIExp sends DBSQLPre, then
	 * DBSQLPreGetValue on its result).
	 */
	public static Object midFunction(MBillContext context, String name, java.util.ArrayList<Object> paras) throws Throwable {
		return context.getMidExp().functionEval(name, paras.toArray());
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

	@Override
	public Object functionEval(String name, Object[] paras) throws Throwable {
		if (paras == null) {
			return VariableFacade.getVariable(context.getEnv(), name);
		}
		IMidFunction f = functions.get(name);
		f = f == null ? global(name) : f;
		if (f != null) {
			return f.eval(context instanceof MBillContext ? (MBillContext) context : null, name, paras);
		}
		if (name.equalsIgnoreCase("DBSQLPre")) {
			return new Prepared(VarUtil.toString(paras[0]), Arrays.copyOfRange(paras, 1, paras.length));
		}
		if (name.equalsIgnoreCase("DBSQLPreGetValue")) {
			return getValue(paras);
		}
		int dot = name.lastIndexOf('.');
		Object target = dot < 0 ? null : instances.get(name.substring(0, dot));
		if (target != null) {
			return call(target, name.substring(dot + 1), paras);
		}
		throw new BKException("unknown function " + name);
	}

	/**
	 * DBSQLPreGetValue(prepared[, columns, allRows, separator]): an update gives its row count; a
	 * select its first row's first column (null without rows), or with columns ("NAME,CODE") the
	 * values of those columns joined by ",", of the first row or (allRows true) of every row, the
	 * rows joined by the separator (default ";").
	 */
	private Object getValue(Object[] paras) {
		Prepared p = (Prepared) paras[0];
		if (!p.sql.trim().toLowerCase().startsWith("select")) {
			return context.getDBM().executePrepareUpdate(p.sql, p.paras);
		}
		BKRowSet rs = context.getPrepareResultSet(p.sql, p.paras);
		if (paras.length < 2) {
			return rs.bkFirst() ? rs.bkGetObject(1) : null;
		}
		String[] cols = VarUtil.toString(paras[1]).split(",");
		boolean all = paras.length > 2 && VarUtil.toBoolean(paras[2]);
		String sep = paras.length > 3 ? VarUtil.toString(paras[3]) : ";";
		StringBuilder b = new StringBuilder();
		for (int row = 0; (all || row == 0) && rs.bkNext(); row++) {
			for (int i = 0; i < cols.length; i++) {
				b.append(row > 0 && i == 0 ? sep : i > 0 ? "," : "").append(rs.bkGetString(cols[i].trim()));
			}
		}
		return b.toString();
	}

	/** Calls the target's public method of that name and argument count, converting the arguments. */
	public static Object call(Object target, String method, Object[] args) throws Throwable {
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				Class<?>[] types = m.getParameterTypes();
				Object[] a = new Object[args.length];
				for (int i = 0; i < a.length; i++) {
					a[i] = convert(types[i], args[i]);
				}
				try {
					return m.invoke(target, a);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		}
		throw new BKException("no method " + method + " with " + args.length + " arguments in " + target.getClass().getName());
	}

	private static Object convert(Class<?> type, Object v) {
		if (type == String.class) {
			return VarUtil.toString(v);
		}
		if (type == int.class || type == Integer.class) {
			return VarUtil.toInt(v);
		}
		if (type == double.class || type == Double.class) {
			return VarUtil.toDouble(v);
		}
		return type == boolean.class || type == Boolean.class ? VarUtil.toBoolean(v) : v;
	}

	@Override
	public boolean existPara(String paraName) {
		return VariableFacade.getVariable(context.getEnv(), paraName) != null;
	}

	/** The class names that formulas can call methods of. */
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
		return context;
	}

	@Override
	public IExpContext newContext(HashMapKeyIgnoreCase<Object> expFunctionParas) {
		throw new UnsupportedOperationException("middle-tier formulas take no parameters");
	}

	/** Drops what was registered on this context: its functions and instances. */
	@Override
	public void clear() {
		functions.clear();
		instances.clear();
	}
}
