/*
 * Uploads the local file E:/test.dmp through the ICloudRequest of the CloudLadder provider, once
 * to a single path and once as a two-path batch. It then saves a short byte array as a small file
 * and loads it back, printing its length. A UUID suffix keeps each run's paths distinct.
 */
package test.cloud;

import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.soa.AbstractCloudProvider;
import com.bokesoft.myerp.soa.CloudLadder;
import com.bokesoft.myerp.soa.ICloudProvider;
import com.bokesoft.myerp.soa.ICloudRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.UUID;

import org.junit.Test;

public class TestCloudLadderFile {


	public static void main(String[] args) throws Throwable {
		TestCloudLadderFile t = new TestCloudLadderFile();
		t.testRun();
	}

	protected static ICloudProvider getProvider() {
		return CloudLadder.getProvider();
	}

	@Test
	public void testRun() throws Throwable {
		ICloudProvider cp = getProvider();
		System.out.println("begin..........");
		Env env = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
		String id = UUID.randomUUID().toString();
		File f1 = new File("E:/test.dmp");
		// The cast is unconditional here, so a provider that is not an AbstractCloudProvider makes
		// this line throw ClassCastException.
		ICloudRequest req = ((AbstractCloudProvider) cp).getCloudRequest();
		req.saveLargeFile(env, "DSN/TEST/LargeFile/TestLargeFile_S0_" + id, new FileInputStream(f1), f1.length());
		System.out.println("save largeSigle:" + id);

		req = ((AbstractCloudProvider) cp).getCloudRequest();
		// Parallel arrays: index k pairs a path, its stream and its length.
		req.saveLargeFile(env, new String[] { "DSN/TEST/LargeFile/TestLargeFile_B1_" + id, "DSN/TEST/LargeFile/TestLargeFile_B2_" + id }, new InputStream[] { new FileInputStream(f1), new FileInputStream(f1) }, new long[] { f1.length(), f1.length() });
		System.out.println("save largeBatch:" + id);
		
		cp.saveFile(env, "DSN/TEST/LittleFile/Test"+id, "aldjlsaf".getBytes());
		System.out.println("save LittleFile:" + id);
		byte[] bs=cp.loadFile(env, "DSN/TEST/LittleFile/Test"+id);
		// "aldjlsaf" is 8 bytes, so 8 is printed when the loaded content matches what was saved.
		System.out.println(bs.length);
		System.out.println("end..........\n\n\n");
	}
}
