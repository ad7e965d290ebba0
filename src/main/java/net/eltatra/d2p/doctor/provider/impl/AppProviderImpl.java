/*
 * Asks the server whether a newer client build exists and whether a newer loading image is
 * available. The version check is an XMPP IQ round trip over the connection passed to the
 * constructor, and it reports failure by throwing XMPPException. The image check is a form POST
 * whose JSON reply Gson maps to a bean; any failure there is printed and turned into a null
 * result.
 */
package net.eltatra.d2p.doctor.provider.impl;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.beans.LoadingImgData;
import net.eltatra.d2p.doctor.beans.VersionData;
import net.eltatra.d2p.doctor.provider.AppProvider;
import net.eltatra.d2p.doctor.utils.HttpUtils;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;

public class AppProviderImpl implements AppProvider {

	String basePath = "http://203.0.113.10:8680/DoctorAPI/";
	private Connection connection;
	
	public AppProviderImpl(Connection connection) {
		this.connection = connection;
	}

	@Override
	public VersionData checkNewVersion(int clientType,int version) throws XMPPException {
		VersionData appVersion = new VersionData();
		appVersion.setType(IQ.Type.GET);
        appVersion.setTo(this.connection.getServiceName());
        appVersion.setCurrentVersion(version);
        appVersion.setClientType(clientType);
        // The collector is built before the packet is sent so that a fast reply is not missed, and
        // it accepts only IQ packets carrying this request's packet ID.
        PacketFilter packetFilter = new AndFilter(new PacketIDFilter(appVersion
                .getPacketID()), new PacketTypeFilter(IQ.class));

        PacketCollector collector = this.connection
                .createPacketCollector(packetFilter);
        IQ result;
        try {
            this.connection.sendPacket(appVersion);
            // Waits at most 15000 ms, and a timeout yields null. The finally block cancels the
            // collector so it stops gathering packets whether or not a reply came.
            result = (IQ) collector.nextResult(15000);
        } finally {
            collector.cancel();
        }
        if (result == null) {
            throw new XMPPException("No response from server.");
        }
        if (result.getType() == IQ.Type.ERROR) {
            throw new XMPPException(result.getError());
        }
        // A reply of any other IQ subclass returns null rather than failing the cast.
        return (result instanceof VersionData ? (VersionData) result : null);
	}

	@Override
	public LoadingImgData checkNewLoadingImage(long lastupdate) throws XMPPException {
		
		LoadingImgData loadingData = null;
		try {
			
			String path = basePath+"/api/appsettings/loadingimg";
			Map<String, String> params = new HashMap<String, String>();
			params.put("lastupdate", String.valueOf(lastupdate));
			String html = HttpUtils.doPost(path, params, "utf-8");
			System.out.println(html);
			Gson gson = new Gson();
			loadingData = gson.fromJson(html, LoadingImgData.class);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return loadingData;
		
	}

}
