/*
 * Fills a fresh Oracle test database through the UI with random data, logging success or failure
 * per meta table. test builds a test shell, logs in, and then runs three passes in order:
 * dictionaries get 100 entries each, bills get two documents each and are pushed through their
 * workflow, and reports are opened. Every pass walks all meta tables and filters them with
 * isCanTest. A failure inside one table is logged and that pass moves on to the next table. Modal
 * dialogs raised while opening views and reports are answered by a callback that sets their OK
 * field.
 */
package test.ui;

import com.bokesoft.myerp.billmeta.BillMetaField;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billmeta.BillMetaTable;
import com.bokesoft.myerp.billmeta.BillMetaWFResult;
import com.bokesoft.myerp.billmeta.BillMetaWorkFlow;
import com.bokesoft.myerp.billmeta.BillMetaWorkFlowItem;
import com.bokesoft.myerp.billmeta.EBillTableType;
import com.bokesoft.myerp.billui.BillUIHelp;
import com.bokesoft.myerp.billui.BillViewer;
import com.bokesoft.myerp.common.EBillFieldType;
import com.bokesoft.myerp.common.EControlType;
import com.bokesoft.myerp.common.EGridColType;
import com.bokesoft.myerp.common.StringUtil;
import com.bokesoft.myerp.common.Utils;
import com.bokesoft.myerp.common.datatype.VariantConvertor;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.core.App;
import com.bokesoft.myerp.core.BKMSysBase;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.itemservice.IDictionary;

import java.io.IOException;
import java.util.Iterator;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

import test.UtilTest;
import test.api.GenRandomData;

public class RandomTest extends TestCase {
	private static final Logger logger = Logger.getLogger(RandomTest.class);
	public static void main(String[] args) throws Throwable {
		test();
	}

	/**
	 * Used only for the row-count query in isCanTest.
	 */
	private Env env = App.getEnv(null);
	public static void test() throws Throwable {

		logger.info("开始测试");
		MDIMain4Test mdi = new MDIMain4Test(UtilTest.getTestEnv_oracle(),true);
		mdi.loginRun();

		RandomTest rt = new RandomTest();
		rt.addItems(mdi);
		rt.addBills(mdi);
		rt.viewReports(mdi);
		// After the passes, the process waits 50 seconds and then blocks on console input, which
		// keeps the windows open for inspection.
		Thread.sleep(50000);
		System.in.read();

	}
	
	private void viewReports(MDIMain4Test mdi){
		for(BillMetaTable mt:BillUIHelp.getBillMetaData().MetaTables.values()){
			// isCanTest is called in the loop condition, outside the try, so an exception it
			// throws ends the whole pass, not just one table.
			if(mt.TableType==EBillTableType.ebttReport&&mt.Key.equalsIgnoreCase("ReportModule")==false&&this.isCanTest(mt.getLinkedTable())){
				try {
					// The OK-pressing callback must be installed before the viewer opens, because
					// a report's condition dialog is shown while it is being created.
					this.setCondition(mdi);
					 mdi.getController(mt.Key);
				} catch (Throwable e) {
					this.logError(mt.getLinkedTable(), e);
				}
			}
		}
		
	}

	private void logError(BillMetaLinkedTable metaTable, Throwable e) {
		logger.info(metaTable.toString() + " 错误");
		logger.info(Utils.getExceptionAllMessage(e));
	}

	private void logSuccess(BillMetaLinkedTable metaTable) {
		logger.info(metaTable.toString() + " 成功");
	}

	private void addBills(MDIMain4Test mdi) {
		for (BillMetaTable mt : BillUIHelp.getBillMetaData().MetaTables.values()) {
			if (mt.TableType == EBillTableType.ebttBill && mt.Key.equalsIgnoreCase("BillModule") == false
					&& mt.Key.equalsIgnoreCase("BillModuleWithoutView") == false && this.isCanTest(mt.getLinkedTable())) {

				try {
					this.addBills(mdi, mt.getLinkedTable());
					this.logSuccess(mt.getLinkedTable());
				} catch (Throwable e) {
					this.logError(mt.getLinkedTable(), e);
				}
			}
		}

	}

	private void addBills(MDIMain4Test mdi, BillMetaLinkedTable metaBill) throws Throwable {
		BillViewer controller = null;
		String saveUIOpt = null;
		// Bills with a list view are created from that view's ViewAddNew, which returns the bill
		// viewer, and are saved with Save. Other bills are opened directly and saved with
		// TreeSave.
		if (this.isHasView(metaBill)) {
			this.setCondition(mdi);
			controller = mdi.getController(this.getMetaView(metaBill).Key);
			controller = controller.UIOperation("ViewAddNew");
			saveUIOpt = "Save";
		} else {
			controller = mdi.getController(metaBill.Key);
			saveUIOpt = "TreeSave";
		}
		final int INT_BILLCOUNT = 2;
		// Each of the two documents is created, filled, saved and then audited on the same viewer.
		for (int i = 0; i < INT_BILLCOUNT; i++) {
			controller.UIOperation("New");
			this.setRandomValue(controller);
			controller.UIOperation(saveUIOpt);
			this.auditBill(controller);

		}

	}

	private BillMetaLinkedTable getMetaView(BillMetaLinkedTable metaBill) {
		for (BillMetaTable mt : BillUIHelp.getBillMetaData().MetaTables.values()) {
			// Returns the first view table that points back to this bill, compared ignoring case;
			// with no match it throws, and addBills logs that as a failure.
			if (mt.TableType == EBillTableType.ebttView
					&& mt.getLinkedTable().MetaTableKey.equalsIgnoreCase(metaBill.Key)) {
				return mt.getLinkedTable();
			}
		}
		throw new RuntimeException("没有找到序时簿");
	}

	private void setCondition(MDIMain4Test mdi) {
		mdi.setTestModalController(new ITestModalController() {

			@Override
			public void test(BillViewer controller) throws Throwable {
				// The 500 ms pause comes before the dialog's OK field is set to "ok"; this one
				// callback is reused for every modal form until it is replaced.
				Thread.sleep(500);
				controller.setValue("OK", true, true, "ok");
			}

		});

	}

	private boolean isHasView(BillMetaLinkedTable metaTable) {

		// A view is assumed only when Save is offered and TreeSave is not; a table offering both
		// counts as having no view.
		if (metaTable.getUIOptKeys().contains("TreeSave") == false && metaTable.getUIOptKeys().contains("Save")) {
			return true;
		}
		return false;
	}

	/**
	 * Counts the dictionaries attempted, including those that failed.
	 */
	static int itemCount = 0;

	private void addItems(MDIMain4Test mdi) {

		for (BillMetaTable mt : BillUIHelp.getBillMetaData().MetaTables.values()) {

			if (mt.TableType == EBillTableType.ebttDictionary) {
				if (mt.Key.equalsIgnoreCase("fieldTypeDIC") == false && mt.Key.equalsIgnoreCase("DicModule") == false&&this.isNeedTestItem(mt.Key)
						&&this.isCanTest(mt.getLinkedTable())) {

					try {
						this.addItems(mdi, mt.Key);
					} catch (Throwable e) {
						this.logError(mt.getLinkedTable(), e);
					}
					itemCount++;
				}
			}
		}
	}

	private boolean isNeedTestItem(String itemKey) {
		// A null item key blocks until console input arrives and is then treated as not testable.
		if (itemKey == null) {
			try {
				System.in.read();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}
		if (itemKey.equalsIgnoreCase("Account")||itemKey.equalsIgnoreCase("Material")
				||itemKey.equalsIgnoreCase("CashDisCount")
				||itemKey.equalsIgnoreCase("Calendar")
				||itemKey.equalsIgnoreCase("Route")){
			return false;	
		}
		return true;
	}

	private boolean isCanTest(BillMetaLinkedTable metaTable) {
		try {
			for (BillMetaField fld : metaTable.MetaFields.values()) {
				// Any item-ID field that refers to an excluded dictionary, or has no item key,
				// makes the whole table untestable.
				if (fld.FieldType == EBillFieldType.ebftItemID && !this.isNeedTestItem(fld.getItemKey())) {
					return false;
				}
			}
			if (metaTable.Key.equalsIgnoreCase("Corporation")) {
				return false;
			}
			// Non-dictionary tables are only tested when Key2ID is above 79494.
			if (metaTable.TableType != EBillTableType.ebttDictionary && metaTable.Key2ID <= 79494) {
				return false;
			}
			// A bill whose first table name is set and whose query already returns more than one
			// row is skipped. Any error here is rewrapped and rethrown, not returned as false.
			if (metaTable.TableType == EBillTableType.ebttBill
					&& StringUtil.isBlankOrNull(metaTable.getTableName(1)) == false && BKMSysBase.SysDBQuery_DBQuery("select * from "+metaTable.getTableName(1), true, env).bkSize()>1) {
				//主数据库已有单据
				return false;
			}
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}

		return true;
	}

	private void addItems(MDIMain4Test mdi, String itemKey) throws Throwable {
		final int INT_ITEMCOUNT = 100;

		BillViewer controller = mdi.getController(itemKey);
		for (int i = 0; i < INT_ITEMCOUNT; i++) {
			controller.UIOperation("DicNew");
			this.setRandomValue(controller);
			// The code is set after setRandomValue so the generated item code replaces any random
			// one; NodeType 0 is forced only where the table has that field.
			controller.setValue("Code", true, true, GenRandomData.newItemCode(i));

			if (controller.getMetaTable().MetaFields.exists("NodeType")) {
				controller.setValue("NodeType", true, true, Integer.valueOf(0));
			}

			// Each entry is saved and then started in use before the next DicNew.
			controller.UIOperation("DicSave");
			controller.UIOperation("DicStartUse");
		}

	}

	private void setRandomValue(BillViewer controller) throws Throwable {

		final int INT_MAX_ROWCOUNT = 10;
		BillMetaLinkedTable metaTable = controller.getMetaTable();
		// 表头字段赋随机数
		for (BillMetaField fld : metaTable.HeadFields.values()) {
			// 不设置锁定的值
			if (UtilUI.isEditable(controller, fld) && fld.ControlType != EControlType.etBUTTON) {
				controller.setValue(fld.Key, true, true, this.getRandomValue(controller, fld));
			}
		}
		// 表格字段赋随机数
		for (int gridIndex = 0; gridIndex < metaTable.GetGridCount(); gridIndex++) {
			// 如果网格内的字段可编辑，再设置活动网格
			boolean gridEditable = false;
			for (BillMetaField fld : metaTable.getDtlFields(gridIndex).values()) {
				// A grid is activated only if it has at least one editable field other than
				// select, row-number and tree columns.
				if (fld.FieldType != EBillFieldType.ebftSelect && fld.FieldType != EBillFieldType.ebftRowNo
						&& fld.FieldType != EBillFieldType.ebftGTree && UtilUI.isEditable(controller, fld)) {
					gridEditable = true;
					break;
				}
			}
			if (gridEditable) {
				controller.setActiveGrid(gridIndex);
				// The end row is exclusive. For example, with first data row 1 and newInt
				// returning 3, rowCount is 5 and rows 1 to 4 are filled.
				int rowCount = controller.getFirstDataRow() + GenRandomData.newInt(INT_MAX_ROWCOUNT) + 1;
				for (int rowIndex = controller.getFirstDataRow(); rowIndex < rowCount; rowIndex++) {
					controller.setActiveRow(rowIndex);
					for (BillMetaField fld : metaTable.getDtlFields(gridIndex).values()) {
						if (fld.FieldType != EBillFieldType.ebftSelect && fld.FieldType != EBillFieldType.ebftRowNo
								&& fld.FieldType != EBillFieldType.ebftGTree
								&& fld.getMetaUIGridCell().CellType != EGridColType.eGCT_BUTTON
								&& UtilUI.isEditable(controller, fld)) {
							controller.setValue(gridIndex, rowIndex, fld, true, true, true,
									this.getRandomValue(controller, fld));
						}
					}
				}
			}
		}
	}

	private Object getRandomValue(BillViewer controller, BillMetaField fld) throws Throwable {
		EBillFieldType fldType = fld.FieldType;
		if (fldType == EBillFieldType.ebftItemProp) {
			// Item-property fields take the dictionary default for the item already chosen in
			// their linked item field, so that item field must hold a value first.
			IDictionary dic = controller.getDictionary(fld);
			return dic.getCtlDefValue(VariantConvertor.toInt(controller.getValue(fld.getItemField())),
					fld.getItemPropKey(), false);
		}
		return GenRandomData.getRandomValue(fld);
	}

	private void auditBill(BillViewer controller) throws Throwable {
		BillMetaLinkedTable metaTable = controller.getMetaTable();
		BillMetaWorkFlow wf = metaTable.MetaWorkFlow;
		if (wf == null) {
			return;// 没有工作流的就不审核了
		}
		String statusFld = wf.StatusFieldKey;
		final int auditedStatus = 10;// 取最大的审核状态
		int status;
		// Each pass finds the workflow item for the current status whose first result leads to a
		// higher status and runs its operation. For example, 0 goes to 5 and 5 goes to 10, and the
		// loop stops when the status reaches 10.
		while ((status = VariantConvertor.toInt(controller.getValue(statusFld))) != auditedStatus) {
			for (BillMetaWorkFlowItem wfItem : wf.values()) {
				if (this.getStatusInt(wfItem.StatusKey) == status) {
					if (wfItem.Count() > 0 && this
							.getStatusInt(((BillMetaWFResult) wfItem.Item(0)).NextStatusKey) > status) {
						controller.UIOperation(wfItem.OptKey);
						break;
					}
				}
			}
			// If no operation raised the status, the bill is left as it is and the method returns,
			// which keeps the loop from running forever.
			if (status >= VariantConvertor.toInt(controller.getValue(statusFld))) {
				return;// 状态没有推进则退出
			}

		}

	}

	private int getStatusInt(String status) {
		// Maps a status key to its numeric value through the global status collection.
		return BillUIHelp.getBillMetaData().getStatusCollection().Item(status).Value;
	}
}
