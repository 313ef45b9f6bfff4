package test.cloud;

import com.bokesoft.myerp.mid.dispatch.BIODispatchServer;

/** Entries for the forked runs of CloudJobsTest: "run" TestCloudLadder.testRun, "bio" TestCloudLadderExp2 on a BIO server of its own. */
public class CloudJobMain {
	public static void main(String[] args) throws Throwable {
		if ("run".equals(args[0])) {
			new TestCloudLadder().testRun();
		} else {
			BIODispatchServer.main(new String[] { "6099" });
			TestCloudLadderExp2.main(null);
		}
	}
}
