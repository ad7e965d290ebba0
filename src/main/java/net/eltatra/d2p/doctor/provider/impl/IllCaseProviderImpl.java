/*
 * Sends ill-case and comment requests to the server as custom IQ packets over a Smack connection,
 * and turns the replies into booleans, lists or single cases. Each request method follows the same
 * steps. It builds an operation packet addressed to the connection's service name and carrying an
 * operation keyword, registers a collector filtered on that packet's ID and the IQ type, sends,
 * waits a fixed time for the reply, then cancels the collector. A missing reply or an ERROR-type
 * reply yields false or null. The new-case listener is held in a static field, so registering it
 * through one instance replaces it for every instance of this class.
 */
package net.eltatra.d2p.doctor.provider.impl;

import android.util.Log;

import java.util.List;

import net.eltatra.d2p.doctor.beans.IllCaseCollection;
import net.eltatra.d2p.doctor.beans.IllCaseComments;
import net.eltatra.d2p.doctor.beans.IllCaseCommentsCollection;
import net.eltatra.d2p.doctor.beans.IllCaseCommentsOperation;
import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.d2p.doctor.beans.IllCaseOperation;
import net.eltatra.d2p.doctor.beans.IllcaseSummary;
import net.eltatra.d2p.doctor.provider.IllCaseProvider;
import net.eltatra.d2p.exceptions.NoResponseException;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;

public class IllCaseProviderImpl implements IllCaseProvider {

	private Connection connection;
	
	/**
	 * Static, so the last listener passed to addNewIllCaseListener on any instance is the one
	 * returned here.
	 */
	private static NewIllCaseListener illCaseListener;
	public static NewIllCaseListener getNewIllCaseListener() {
		return illCaseListener;
	}

	public IllCaseProviderImpl(Connection connection) {
		this.connection = connection;
	}

	@Override
	public boolean addIllCase(IllCaseInfo newcase) throws NoResponseException {
		boolean result = false;
		
		// The case travels inside the packet; the SET type and the add keyword select the server
		// action.
		IllCaseOperation operation = new IllCaseOperation(newcase);
		operation.setType(IQ.Type.SET);
		operation.setTo(connection.getServiceName());
		operation.setOperation("add");

		// The collector is registered before sending, so a reply that arrives straight after the
		// send is still caught; matching on packet ID ties the reply to this request only.
		PacketFilter filter = new AndFilter(new PacketIDFilter(operation.getPacketID()),
				new PacketTypeFilter(IQ.class));
		PacketCollector collector = connection.createPacketCollector(filter);

		// A failed send cancels the collector and reports false instead of letting the exception
		// reach the caller.
		try {
			connection.sendPacket(operation);
		} catch(Exception e) {
			collector.cancel();
			return false;
		}

		// Waits up to 15 000 ms; nextResult returns null when nothing matching arrives in time.
		IQ response = (IQ) collector.nextResult(15000);
		// Cancelling removes the collector from the connection; without it the collector would
		// stay registered after the call.
		collector.cancel();

		if (response != null && response.getType() != IQ.Type.ERROR) {
			result = true;
		}

		return result;
	}

	@Override
	public List<IllCaseInfo> getNewIllCaseInfos(long currentTime, int direction) {
		IllCaseOperation operation = new IllCaseOperation(new IllCaseInfo());
		operation.setType(IQ.Type.GET);
		operation.setTo(connection.getServiceName());
		operation.setOperation("refresh");
		// The time goes as its decimal string in the extra field, and the direction goes in the
		// start field.
		operation.setExtra(String.valueOf(currentTime));
		operation.setStart(direction);

		PacketFilter filter = new AndFilter(new PacketIDFilter(operation.getPacketID()),
				new PacketTypeFilter(IQ.class));
		PacketCollector collector = connection.createPacketCollector(filter);

		IQ response;
		// The finally block cancels the collector even when sending throws; that exception then
		// propagates to the caller, unlike in addIllCase.
		try {
			connection.sendPacket(operation);
			response = (IQ) collector.nextResult(30000);
		} finally {
			collector.cancel();
		}

		if (response != null && response.getType() != IQ.Type.ERROR) {
			// The cast assumes the reply is an IllCaseCollection; any other IQ subclass would
			// throw ClassCastException out of this method.
			return ((IllCaseCollection)response).getCases();
		}

		return null;
	}

	@Override
	public boolean deleteIllCase(String caseId) {
		IllCaseOperation operation = new IllCaseOperation(new IllCaseInfo());
		operation.setType(IQ.Type.GET);
		operation.setTo(connection.getServiceName());
		operation.setOperation("delete");
		// The case ID is the only payload, carried in the extra field of an otherwise empty case.
		operation.setExtra(caseId);

		PacketFilter filter = new AndFilter(new PacketIDFilter(operation.getPacketID()),
				new PacketTypeFilter(IQ.class));
		PacketCollector collector = connection.createPacketCollector(filter);

		IQ response;
		try {
			connection.sendPacket(operation);
			response = (IQ) collector.nextResult(30000);
		} finally {
			collector.cancel();
		}

		if (response != null && response.getType() != IQ.Type.ERROR) {
			return true;
		}

		return false;
	}

	@Override
	public void checkIllCaseStatus(long currentTime) {
		IllCaseOperation operation = new IllCaseOperation(new IllCaseInfo());
		operation.setType(IQ.Type.GET);
		operation.setTo(connection.getServiceName());
		operation.setOperation("check");
		operation.setExtra(String.valueOf(currentTime));

		PacketFilter filter = new AndFilter(new PacketIDFilter(operation.getPacketID()),
				new PacketTypeFilter(IQ.class));
		PacketCollector collector = connection.createPacketCollector(filter);

		// The reply is awaited, so the call blocks until the server answers or 30 000 ms pass, but
		// its content is not examined.
		IQ response;
		try {
			connection.sendPacket(operation);
			response = (IQ) collector.nextResult(30000);
		} finally {
			collector.cancel();
		}
	}

	@Override
	public boolean addComments(IllCaseComments comments) {
		// The comment bean itself is wrapped in the packet with the addcomments keyword.
		IllCaseCommentsOperation operation = new IllCaseCommentsOperation(comments);
		operation.setType(IQ.Type.GET);
		operation.setTo(connection.getServiceName());
		operation.setOperation("addcomments");
		
		PacketFilter filter = new AndFilter(new PacketIDFilter(operation.getPacketID()),
				new PacketTypeFilter(IQ.class));
		PacketCollector collector = connection.createPacketCollector(filter);
		
		IQ response;
		try {
			connection.sendPacket(operation);
			response = (IQ) collector.nextResult(30000);
		} finally {
			collector.cancel();
		}
		
		if (response != null && response.getType() != IQ.Type.ERROR) {
			return true;
		}
		
		return false;
	}

	@Override
	public List<IllCaseComments> getCommentsList(String illcaseId) {
		// Only the target is set, so the server sees which case's comments to fetch and nothing
		// else.
		IllCaseComments comments = new IllCaseComments();
		comments.setTarget(illcaseId);
		
		IllCaseCommentsOperation operation = new IllCaseCommentsOperation(comments);
		operation.setType(IQ.Type.GET);
		operation.setTo(connection.getServiceName());
		operation.setOperation("fetch");
		
		PacketFilter filter = new AndFilter(new PacketIDFilter(operation.getPacketID()),
				new PacketTypeFilter(IQ.class));
		PacketCollector collector = connection.createPacketCollector(filter);

		IQ response;
		try {
			connection.sendPacket(operation);
			response = (IQ) collector.nextResult(30000);
		} finally {
			collector.cancel();
		}

		if (response != null && response.getType() != IQ.Type.ERROR) {
			return ((IllCaseCommentsCollection)response).getComments();
		}

		return null;
	}

	@Override
	public IllCaseInfo getIllCaseInfoByGuid(String guid) {
		
		Log.e("guid===================", guid);
		
		IllCaseOperation operation = new IllCaseOperation(new IllCaseInfo());
		operation.setType(IQ.Type.GET);
		operation.setTo(connection.getServiceName());
		operation.setOperation("findone");
		operation.setExtra(guid);
		
		PacketFilter filter = new AndFilter(new PacketIDFilter(operation.getPacketID()),
				new PacketTypeFilter(IQ.class));
		PacketCollector collector = connection.createPacketCollector(filter);

		IQ response;
		try {
			connection.sendPacket(operation);
			response = (IQ) collector.nextResult(30000);
		} finally {
			collector.cancel();
		}
		
		if (response != null && response.getType() != IQ.Type.ERROR) {
			List<IllCaseInfo> cases = null;
			// Here a failed cast is swallowed, so a reply of the wrong type gives null rather than
			// an exception.
			try {
				cases = ((IllCaseCollection)response).getCases();
			} catch(Exception e) {
				
			}
			// Only the first case is returned; an empty or missing list gives null.
			if (cases != null && cases.size() > 0) {
				return cases.get(0);
			}
		}
		
		return null;
	}

	@Override
	public void addNewIllCaseListener(NewIllCaseListener illCaseListener) {
		IllCaseProviderImpl.illCaseListener = illCaseListener;
	}

	@Override
	public List<IllcaseSummary> search(String keyword) {
		return null;
	}

	@Override
	public IllCaseInfo getLatestIllCaseInfo(String dpnumber) {
		return null;
	}
}
