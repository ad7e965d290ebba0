/*
 * Works as both request and answer. The caller sets the client type and current version, which
 * getChildElementXML sends. The answer's flag, link and feature list have only getters here, so
 * something outside this class fills them.
 */
package net.eltatra.d2p.doctor.beans;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/** Asks the server whether a newer app exists (sent with the current one), and carries its answer. */
public class VersionData extends IQ {
	private int clientType;
	private int currentVersion;
	private boolean newVersion;
	private String newVersionLink;
	private List<String> newFeatures;

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public void setCurrentVersion(int currentVersion) {
		this.currentVersion = currentVersion;
	}

	/**
	 * False until an answer has set the field, since it starts at the boolean default.
	 */
	public boolean hasNewVersion() {
		return newVersion;
	}

	public String getNewVersionLink() {
		return newVersionLink;
	}

	public List<String> getNewFeatures() {
		return newFeatures;
	}

	@Override
	public String getChildElementXML() {
		return "<query xmlns=\"jabber:iq:appversion\"><clientType>" + clientType + "</clientType><version>"
				+ currentVersion + "</version></query>";
	}
}
