/*
 * Background task that sends one case reference, the request's guid, to many recipients. For every
 * non-empty recipient, it stores an IllCaseMessage through MessageDao3 and fires two ordered
 * broadcasts through the application: one asks for the message to be sent and one announces the
 * new message. Both carry a fresh id from nextId. The static lastId is shared by all instances, so
 * ids stay distinct across concurrent batches in this process.
 */
package net.eltatra.doctor.task;

import android.content.Intent;

import java.util.Date;
import java.util.List;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.BaseMessage;
import net.eltatra.doctor.bean.IllCaseMessage;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao.MessageDao;
import net.eltatra.doctor.dao2.MessageDao3;
import net.eltatra.doctor.util2.AppLogger;
import net.eltatra.doctor.util2.PrefsHelper;

public class BatchMessageTask extends
        TaskCallbacks<BatchMessageTask.BatchMessageRequest, Void, Boolean> {
	private AppLogger logger = AppLogger.getLog(getClass());
    private MessageDao messageDao;
    /**
     * Last id handed out; shared by every instance and only touched inside the synchronized
     * nextId.
     */
    private static long lastId;

    /** A message id from the clock, raised past the last one handed out so that no two are the same. */
    public static synchronized long nextId() {
        // Example: if lastId is 1700 and the clock still reads 1700, or reads lower after a clock
        // change, the new id is 1701.
        long now = System.currentTimeMillis();
        if (now <= lastId) {
            now = lastId + 1;
        }
        lastId = now;
        return now;
    }
    
    public BatchMessageTask() {
		this.messageDao = new MessageDao3();
    }
    
    @Override
    protected Boolean _doInBackground(BatchMessageRequest... brs) {
        boolean result = false;
        try {
            BatchMessageRequest br = brs[0];
            // A null request, a null or empty guid, or a null or empty list returns false without
            // touching storage.
            if (br != null && br.getGuid() != null && !br.getGuid().equals("")
                    && br.getList() != null && br.getList().size() > 0) {
                for (String to : br.getList()) {
                    // Blank recipients are skipped; the task still returns true even when every
                    // entry was skipped.
                    if (to != null && !to.equals("")) {
                    	IllCaseMessage ill = new IllCaseMessage();
                    	// One id per recipient serves as the stored message id and as the extra in
                    	// both broadcasts, tying them to the same row.
                    	long id = nextId();
                        ill.setData(br.guid);
                        ill.setTo(to);
                        ill.setFrom(PrefsHelper.getInstance().getCurrentUser());
                        ill.setTime(new Date().getTime());
                        ill.setMessageId(String.valueOf(id));
                        ill.setIsread(BaseMessage.msg_read);
                        // The row is stored before either broadcast goes out, so a receiver that
                        // looks up the id can find it.
                        messageDao.addMessage(ill);
                        logger.debug("batch new message saved "+ill);
                        Intent sendIntent = new Intent(Actions.ACTION_SNEDMESSAGE);
                        sendIntent.putExtra("MessageID", String.valueOf(id));
                        PrefsHelper.getInstance().getApplication().sendOrderedBroadcast(sendIntent, null);
                        
                        Intent addedIntent = new Intent(Actions.MESSAGE_ADD_ACTION);
                        addedIntent.putExtra(Constance.MESSAGE_ID, String.valueOf(
                                id));
                        PrefsHelper.getInstance().getApplication().sendOrderedBroadcast(addedIntent, null);
                    }
                }
                result = true;
            } else {
               result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * The guid becomes each message's data, and the list holds the recipient ids; the fields are
     * package-visible, and the guid is also read directly.
     */
    public static class BatchMessageRequest {
        String guid;
        List<String> list;

        public BatchMessageRequest(String guid, List<String> list) {
            this.guid = guid;
            this.list = list;
        }

        public String getGuid() {
            return guid;
        }

        public List<String> getList() {
            return list;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public void setList(List<String> list) {
            this.list = list;
        }

    }

}
