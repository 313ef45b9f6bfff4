package com.bokesoft.myerp.om;

import com.bokesoft.myerp.common.DateUtil;
import com.bokesoft.myerp.exp.TypeConvert;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class ModCommon {
	/** Numbers (and text that reads as one) go through DecimalFormat, anything else through the date pattern. */
	public static String format(Object value, String pattern) {
		if (value instanceof Number) {
			return new DecimalFormat(pattern).format(value);
		}
		if (value instanceof String && TypeConvert.canGetDouble((String) value, false)) {
			return new DecimalFormat(pattern).format(new BigDecimal(((String) value).trim()));
		}
		return DateUtil.format(value, pattern);
	}
}
