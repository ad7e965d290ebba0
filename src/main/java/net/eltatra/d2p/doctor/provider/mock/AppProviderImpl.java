/*
 * Returns fixed data for app update checks without any network access: no new version is ever
 * reported, and a loading image record is built fresh on each call.
 */
package net.eltatra.d2p.doctor.provider.mock;

import java.util.Date;

import net.eltatra.d2p.doctor.beans.LoadingImgData;
import net.eltatra.d2p.doctor.beans.VersionData;
import net.eltatra.d2p.doctor.provider.AppProvider;

import org.jivesoftware.smack.XMPPException;

public class AppProviderImpl implements AppProvider {

	@Override
	public VersionData checkNewVersion(int clientType, int currentVersion)
			throws XMPPException {
			VersionData result = null;
			return result;
	}

	@Override
	public LoadingImgData checkNewLoadingImage(long loadingImageDate)
			throws XMPPException {
		
		// The loadingImageDate argument is ignored. The record is created at the current epoch
		// millis and expires 10,000,000 ms (about 2.8 hours) later.
		LoadingImgData testData = new LoadingImgData();
		testData.setPath("http://img4.duitang.com/uploads/item/201302/06/20130206102124_ZMULQ.thumb.700_0.jpeg");
		testData.setCreateat(new Date().getTime());
		testData.setExpireat(new Date().getTime() + 10000000);
		testData.setRemark("test");
		return testData;
	}
	
	/**
	 * Prints the current epoch millis.
	 */
	public static void main(String[] args) {
		System.out.println(new Date().getTime());
	}
}
