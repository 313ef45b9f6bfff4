// Stand-in for the outside PackingGoods.jar that TestURLClassLoaderUtil loads from
// http://192.168.1.16:8080/yigo/bin/PackingGoods.jar: the build compiles this file into
// target/webapp-stubs/bin/PackingGoods.jar, which the embedded web server serves at /yigo/bin/.
package VehiclePacking;

/** Packs boxes into a vehicle's cargo space. */
public class Packing {
	/**
	 * How many l x w x h boxes fit upright in an L x W x H cargo space, in whole rows and layers,
	 * the boxes turned the way that fits more on the floor.
	 */
	public static long boxes(int length, int width, int height, int l, int w, int h) {
		long floor = Math.max((long) (length / l) * (width / w), (long) (length / w) * (width / l));
		return floor * (height / h);
	}
}
