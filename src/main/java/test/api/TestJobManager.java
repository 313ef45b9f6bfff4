/*
 * Runs a split/map/merge job from JobManager once synchronously and once asynchronously, printing
 * each result. It then saves the last job created and loads and prints the IDs of saved jobs under
 * an Env with operator and role 1. The process exits with 0 in finally.
 */
package test.api;

import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.mid.web.util.WebContext;
import com.bokesoft.myerp.soa.ed.Job;
import com.bokesoft.myerp.soa.ed.JobManager;
import com.bokesoft.myerp.soa.ed.MyMap;
import com.bokesoft.myerp.soa.ed.MyMerger;
import com.bokesoft.myerp.soa.ed.MySplit;

import java.util.List;

public class TestJobManager {

	/**
	 * Each test method replaces this with a new job, so the call to testSaveJob in main receives
	 * the asynchronous one.
	 */
	private Job job;

	public static void main(String[] args) throws Throwable {

		try {
			TestJobManager testCase = new TestJobManager();

			WebContext.init();
			Object result = null;
			// 测试同步
			result = testCase.testSync();
			System.out.println(result);

			// 测试异步
			result = testCase.testAync();
			System.out.println(result);

			Env env = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
			env.setOperatorID(1);
			env.setRoleID(1);

			testCase.testSaveJob(testCase.job, env);
			List<Job> jobs = testCase.testLoadJob(env);
			for (Job job : jobs) {
				System.out.println(job.getID());
			}
		} finally {
			System.exit(0);
		}
	}

	public Object testSync() throws Throwable {
		job = JobManager.getInstance().createJob(MySplit.class, MyMap.class,
				MyMerger.class);

		// These calls name the dispatch, class and method the job runs under, and its context
		// carries start 1, end 100 and qualityPerTask 20. testAync repeats this with only the sync
		// flag changed.
		job.setJobDispatchName("yigo.soa.dis.DistributeSOADispatch");
		job.setJobClassName("cloud");
		job.setJobMethodName("CloudTask");
		job.getContext().setAttribute("start", 1);
		job.getContext().setAttribute("end", 100);
		job.getContext().setAttribute("qualityPerTask", 20);
		job.setSync(true); // 同步执行

		Object result = job.execute();

		return result;
	}

	public Object testAync() throws Throwable {
		job = JobManager.getInstance().createJob(MySplit.class, MyMap.class,
				MyMerger.class);

		job.setJobDispatchName("yigo.soa.dis.DistributeSOADispatch");
		job.setJobClassName("cloud");
		job.setJobMethodName("CloudTask");
		job.getContext().setAttribute("start", 1);
		job.getContext().setAttribute("end", 100);
		job.getContext().setAttribute("qualityPerTask", 20);
		job.setSync(false);

		Object result = job.execute(); // 异步
		return result;
	}

	/**
	 * Both this and testLoadJob delegate to the JobManager singleton with the caller's Env.
	 */
	public void testSaveJob(Job job, Env env) throws Throwable {
		JobManager.getInstance().doSaveJob(job, env);
	}

	public List<Job> testLoadJob(Env env) throws Throwable {
		return JobManager.getInstance().doLoadJob(env);
	}

}
