package net.eltatra.d2p.doctor.provider;

import net.eltatra.d2p.doctor.beans.LoadingImgData;
import net.eltatra.d2p.doctor.beans.VersionData;

import org.jivesoftware.smack.XMPPException;

public interface AppProvider {
	
	/**
	 * <p>检查版本更新
	 * @param clientType 客户端类型（AppType），例如医生端、病人端
	 * @param versionCode 客户端当前版本，由于存在多个版本号，内部需要保持多个版本号之间能够相互比
	 * @return 服务端的版本信息，包含是否需要更新，更新包的url地址，版本信息等数据
	 * @throws XMPPException
	 */
	VersionData checkNewVersion(int clientType, int versionCode) throws XMPPException;

	LoadingImgData checkNewLoadingImage(long lastCheckTime) throws XMPPException;

}
