/*
 * Reruns testRun1 and testRun2 of TestCloudLadderExp against a CloudProviderClientBIO built on a
 * fixed URL instead of CloudLadder's provider, then exits.
 */
package test.cloud;

import com.bokesoft.myerp.soa.CloudProviderClientBIO;
import com.bokesoft.myerp.soa.ICloudProvider;

public class TestCloudLadderExp2 extends TestCloudLadderExp {
	public static void main(String[] args) throws Throwable {
		TestCloudLadderExp2  t=new TestCloudLadderExp2();
		t.testRun1();
		t.testRun2();
		System.exit(0);
	}
	
	protected ICloudProvider getProvider() throws Throwable {
		return new CloudProviderClientBIO("file://localhost:6099/yigo");
	}
}
