package com.bokesoft.myerp.soa.se;

import java.util.Arrays;
import java.util.LinkedHashMap;

import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.intf.IDispatchImpl;
import com.bokesoft.myerp.exception.BKError;

import net.sf.json.JSONObject;

/**
 * The search dispatch (yigo.soa.se.SearchSOADispatch): class "se", methods "addindex" and "search",
 * on the search index of the caller's DSN.
 */
public class SearchDispatch implements IDispatchImpl {
	@Override
	public Object dispatch(IContext context, String className, String methodName, Object[] paras) throws Throwable {
		if ("se".equalsIgnoreCase(className) && "search".equalsIgnoreCase(methodName)) {
			return SearchIndex.of(context.getEnv()).search(VarUtil.toString(paras[0]));
		} else if ("se".equalsIgnoreCase(className) && "addindex".equalsIgnoreCase(methodName)) {
			return addIndex(context, paras);
		}
		throw new BKError("the search dispatch has no " + className + "." + methodName);
	}

	/**
	 * p: paging, parse HTML, SQL, key (the document's metaKey), caption, bill ID, bill no,
	 * content, then "#" and a JSON object of more attributes. The content is indexed without its
	 * tags (and scripts and styles) when parse HTML is true; paging and the SQL are only stored.
	 */
	private static Object addIndex(IContext context, Object[] p) {
		LinkedHashMap<String, Object> v = new LinkedHashMap<String, Object>();
		v.put("paging", p[0]);
		v.put("sql", p[2]);
		v.put("caption", p[4]);
		v.put("billno", p[6]);
		String content = VarUtil.toString(p[7]);
		v.put("content", VarUtil.toBoolean(p[1])
				? content.replaceAll("(?is)<(script|style)\\b.*?</\\1\\s*>|<[^>]*>", " ").replaceAll("\\s+", " ") : content);
		int hash = Arrays.asList(p).indexOf("#");
		if (hash >= 0 && hash + 1 < p.length) {
			v.putAll(JSONObject.fromObject(p[hash + 1]));
		}
		String key = VarUtil.toString(p[3]);
		int billID = VarUtil.toInt(p[5]);
		SearchIndex.of(context.getEnv()).add(key, billID, v);
		JSONObject answer = new JSONObject();
		answer.put("success", true);
		answer.put("metaKey", key);
		answer.put("billid", billID);
		return answer.toString();
	}
}
