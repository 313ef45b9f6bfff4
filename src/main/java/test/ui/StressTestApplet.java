/*
 * Swing applet front end for the stress run. It asks for a thread count and a repetition count,
 * warns in red that the run changes data, and after the main window starts passes both values to
 * StressTest.doTest with a wait of 1000.
 */
package test.ui;

import com.bokesoft.myerp.applite.MDIMain;
import com.bokesoft.myerp.common.StringUtil;
import com.bokesoft.myerp.common.datatype.VariantConvertor;
import com.bokesoft.myerp.common.ui.JOptionPaneEx;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class StressTestApplet extends MDIMain {
	private static final long serialVersionUID = 1L;
	private int threadCount = 5;
	private int runCount = 50;
	
	public StressTestApplet() {
		super();
	}

	public void init() {
		Object[] message = new Object[6];
		message[0] = "请输入测试线程数:";
		final JTextField threadCountText = new JTextField("5");
		message[1] = threadCountText;
		message[2] = "请输入流程重复次数:";
		final JTextField runCountText = new JTextField("50");
		message[3] = runCountText;
		final JLabel l = new JLabel("压力测试会破坏数据,请不要在正式库上测试!");
		l.setForeground(Color.RED);
		l.setFont(new Font("黑体", Font.BOLD, 32));
		message[4] = l;
		message[5] = "登录后压力测试将开始,可以通过关闭主窗口来中止压力测试.";

		String[] options = {"开始压力测试","取消"};
		int result = JOptionPaneEx.showOptionDialog(null, message, "测试数据", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
		// Any answer other than the first option, including closing the dialog, exits the process.
		if (result != 0) {
			System.exit(0);
		}
		// Non-numeric input keeps the defaults of 5 threads and 50 runs.
		if (StringUtil.isNumeric(threadCountText.getText())) {
			threadCount = VariantConvertor.toInt(threadCountText.getText());
		}
		if (StringUtil.isNumeric(runCountText.getText())) {
			runCount = VariantConvertor.toInt(runCountText.getText());
		}
		
		super.init();
	}

	public void start() {
		super.start();
		// doTest blocks this call on System.in after starting the worker threads.
		StressTest.doTest(threadCount, 1000, runCount);
	}

}
