package com.bokesoft.myerp.exp;

import com.bokesoft.myerp.common.HashMapKeyIgnoreCase;

/**
 * What a formula sees of its surroundings. Exp asks functionEval for every function it doesn't
 * know itself, layer by layer through getNextLayer(); a bare name that a layer reports through
 * existPara is read as functionEval(name, null).
 */
public interface IExpContext {
	String[] getExtendImpClass();

	IExpContext getNextLayer();

	Object getContextData();

	Object functionEval(String name, Object[] paras) throws Throwable;

	boolean existPara(String paraName);

	IExpContext newContext(HashMapKeyIgnoreCase<Object> expFunctionParas) throws Throwable;

	void clear();
}
