package net.eltatra.d2p.doctor.provider;

import net.eltatra.d2p.doctor.beans.LoadingImgData;
import net.eltatra.d2p.doctor.beans.VersionData;

import org.jivesoftware.smack.XMPPException;

public interface AppProvider {
	
	/**
	 * <p>检查版本更新
	 * @param versionCode 客户端当前版本，由于存在多个版本号，内部需要保持多个版本号之间能够相互比
	 * @param channel 渠道号，用于区分安卓当app发布渠道
	 * @return 服务端的版本信息，包含是否需要更新，更新包的url地址，版本信息等数据
	 * @throws XMPPException
	 */
	VersionData checkNewVersion(int versionCode, int channel) throws XMPPException;

	LoadingImgData checkNewLoadingImage(long lastCheckTime) throws XMPPException;

}
