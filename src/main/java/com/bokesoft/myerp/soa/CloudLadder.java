package com.bokesoft.myerp.soa;

import com.bokesoft.myerp.common.RttiUtil;
import com.bokesoft.myerp.common.SharedBundle;

/** The cloud provider of this JVM: the class intf.ICloudProvider names, else CloudProviderLocal. */
public class CloudLadder {
	private static ICloudProvider provider;

	public static synchronized ICloudProvider getProvider() {
		if (provider == null) {
			String cls = SharedBundle.getInvoke().getProperty("intf.ICloudProvider");
			provider = cls == null ? new CloudProviderLocal() : (ICloudProvider) RttiUtil.instance(cls.trim());
		}
		return provider;
	}
}
