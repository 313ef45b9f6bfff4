package test.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Future;
import java.util.stream.Stream;

import org.junit.Test;

import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.soa.ed.Job;
import com.bokesoft.myerp.soa.ed.JobManager;
import com.bokesoft.myerp.soa.ed.MyMap;
import com.bokesoft.myerp.soa.ed.MyMerger;
import com.bokesoft.myerp.soa.ed.MySplit;

import test.UtilTest;
import test.cloud.CloudJobsTest;

/** TestJobManager's job, and the rules of jobs: split, map through the dispatch, merge; save and load. */
public class TestJobManagerTest {
	private static Job job(int end, int perTask) {
		Job job = JobManager.getInstance().createJob(MySplit.class, MyMap.class, MyMerger.class);
		job.setJobDispatchName("yigo.soa.dis.DistributeSOADispatch");
		job.setJobClassName("cloud");
		job.setJobMethodName("CloudTask");
		job.getContext().setAttribute("start", 1);
		job.getContext().setAttribute("end", end);
		job.getContext().setAttribute("qualityPerTask", perTask);
		return job;
	}

	@Test
	public void testJobManagerJob() throws Exception {
		File dir = new File("jobmanager").getAbsoluteFile();
		if (dir.exists()) {
			try (Stream<Path> s = Files.walk(dir.toPath())) {
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		String s = CloudJobsTest.fork(dir, TestJobManager.class);
		assertTrue(s, s.matches("(?s)5050\njava.util.concurrent.FutureTask@.*\n[0-9a-f-]{36}\n\n--stderr--\n.*"));
	}

	/** Sync gives the merged sum; in the background a Future of it, the last range cut short (1..10 by 4). */
	@Test
	public void mergesTheTasksSums() throws Exception {
		assertEquals(5050L, job(100, 20).execute());
		Job job = job(10, 4);
		job.setSync(false);
		assertEquals(55L, ((Future<?>) job.execute()).get());
	}

	/** A saved job comes back for its operator only, once however often it was saved, and runs again. */
	@Test
	public void savedJobsLoadByOperator() {
		Env env = UtilTest.getTestEnvNewDatabase();
		env.setOperatorID(1);
		Job job = job(100, 20);
		JobManager.getInstance().doSaveJob(job, env);
		JobManager.getInstance().doSaveJob(job, env);
		env.setOperatorID(2);
		JobManager.getInstance().doSaveJob(job(10, 5), env);
		env.setOperatorID(1);
		List<Job> jobs = JobManager.getInstance().doLoadJob(env);
		assertEquals(1, jobs.size());
		assertEquals(job.getID(), jobs.get(0).getID());
		assertEquals(5050L, jobs.get(0).execute());
	}
}
