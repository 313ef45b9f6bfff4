/*
 * Produces random test values: zero-padded codes, bounded ints and short strings cut from a fixed
 * pattern, which getRandomValue picks from by a bill field's type.
 */
package test.api;

import com.bokesoft.myerp.billmeta.BillMetaField;
import com.bokesoft.myerp.common.DateUtil;
import com.bokesoft.myerp.common.EBillFieldType;

import java.text.NumberFormat;
import java.util.Random;

import test.ui.TestItemUtil;

public class GenRandomData {

    /**
     * Pads to at least four digits without grouping, e.g. 7 gives "0007" and 12345 gives "12345".
     */
    public static String newItemCode(int index) {
	NumberFormat ns = NumberFormat.getInstance();
	ns.setMinimumIntegerDigits(4);
	ns.setGroupingUsed(false);
	return ns.format(index);
    }

    private final static Random r = new Random();

    /**
     * Returns 0 to maxValue-1; Random.nextInt throws IllegalArgumentException when maxValue is
     * zero or negative.
     */
    public static int newInt(int maxValue) {
	return r.nextInt(maxValue);
    }

    /**
     * Range is minValue inclusive to maxValue exclusive, e.g. (5, 8) yields 5, 6 or 7.
     */
    public static int newInt(int minValue, int maxValue) {
	return minValue + newInt(maxValue - minValue);
    }

    /**
     * For 10 the result is 0..9 plus 5, so 5..14.
     */
    public static int newIntNear(int value) {
	return newInt(value) + value / 2;
    }

    /**
     * charLen 30 becomes 11, then a cut of 1..11 capped at the pattern length, and substring drops
     * one more, giving 0..10 characters; charLen 0 gives an empty string.
     */
    public static String newString(int charLen) {
	String patternString = "Himalaya自主平台祝你工作顺利,生活幸福!示例企业ERP产品研发中心全体员工祝.";
	charLen = (charLen / 3) + 1;
	charLen = Math.min(newInt(charLen) + 1, patternString.length());
	return patternString.substring(0, charLen - 1);
    }

    /**
     * 获取一个随机值
     */
    @SuppressWarnings("deprecation")
    public static Object getRandomValue(BillMetaField fld) throws Throwable {
	EBillFieldType fldType = fld.FieldType;
	if (fldType == EBillFieldType.ebftInt
		|| fldType == EBillFieldType.ebftAmount
		|| fldType == EBillFieldType.ebftPrice
		|| fldType == EBillFieldType.ebftMoney
		|| fldType == EBillFieldType.ebftDecimal
	) {
	    // Every numeric field type gets a whole number from 1 to 100.
	    return newInt(100) + 1;
	} else if (fldType == EBillFieldType.ebftItemID) {
	    return TestItemUtil.getRandomID(fld.getItemKey());
	} else if (fldType == EBillFieldType.ebftVarchar) {
	    return GenRandomData.newString(fld.CharLen);
	} else if (fldType == EBillFieldType.ebftDate) {
	    return DateUtil.getCurrDate();
	} else if (fldType == EBillFieldType.ebftTimeStamp) {
	    return DateUtil.getCurrTime();
	} else if(fldType == EBillFieldType.ebftMultiItemID) {
	    return "";
	}
	throw new Exception("不应该赋值的数据类型" + fldType);
    }
}
