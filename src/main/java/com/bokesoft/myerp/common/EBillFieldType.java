package com.bokesoft.myerp.common;

/** The data type of a bill field. */
public enum EBillFieldType {
	ebftVarchar, ebftInt, ebftDecimal, ebftMoney, ebftAmount, ebftPrice, ebftDate, ebftTimeStamp, ebftItemID,
	ebftMultiItemID, ebftItemProp, ebftGTree, ebftRowNo, ebftSelect
}
