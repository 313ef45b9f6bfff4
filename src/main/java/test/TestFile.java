/*
 * Prints how java.io.File treats a URL-style string as a plain path.
 */
package test;

import java.io.File;

public class TestFile {
	public static void main(String[] args) {
		File file=new File("http://www.baidu.com");
		System.out.println(file.getPath());
	}
}
