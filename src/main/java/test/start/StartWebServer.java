package test.start;

import test.UtilTest;

/** Runs the embedded web server (the web app at server.web.context, on server.web.port) until killed. */
public class StartWebServer {
	public static void main(String[] args) throws Exception {
		System.out.println("web server on port " + UtilTest.initEmbededTomcat());
		Thread.currentThread().join();
	}
}
