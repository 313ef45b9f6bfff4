/*
 * A callback that runs test code against a given BillViewer and may throw any Throwable.
 */
package test.ui;

import com.bokesoft.myerp.billui.BillViewer;

interface ITestModalController {
  void test(BillViewer viewer) throws Throwable;
}
