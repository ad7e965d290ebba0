/*
 * Handles the activity result for request code 411 by turning the returned case ids into a chat
 * message, saving it asynchronously and adding a session entry. It works like
 * AddNumResultNotifier, taking the target, group and context from IllcaseMessagePlugin's static
 * manager and using the current time in milliseconds as the message id. It differs in reading only
 * the ids extra, in setting no add-number id, and in sending only the add broadcast for group
 * chats.
 */
package net.eltatra.doctor.widget.messageplugins;

import android.content.Intent;

import java.util.Date;

import net.eltatra.d2p.doctor.beans.IllCaseMessage;
import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.dao.impl.GroupInfoDaoImpl;
import net.eltatra.doctor.dao.impl.SessionDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.entity.Session;
import net.eltatra.doctor.entity.SessionType;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.local.InsertMessageTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.AsyncTaskUtils;

class IllcaseResultNotifier implements PluginManager.ResultChangedNotifier {

    @Override
    public void notifyResultChanged(int requestCode, int resultCode, final Intent data) {
        // Only a null Intent is screened out here, resultCode is ignored, and the extras bundle is
        // read directly for the ids key.
        if (requestCode == 411 && data != null) {
            String guid = data.getExtras().getString("ids");
            
            // A blank or missing ids value creates neither a message nor a session.
            if (StringUtils.isNotBlank(guid)) {
                // The same millisecond value links the message id, the session's last message id
                // and the broadcast extras, so a value of 42 becomes "42" in all of them.
                final long lastId = System.currentTimeMillis();

                IllCaseMessage message = new IllCaseMessage();
                message.setData(guid);
                message.setTo(IllcaseMessagePlugin.manager.getTarget());
                message.setFrom(AppUtils.getInstance().getCurrentUser());
                message.setTime(new Date().getTime());
                message.setGroupId(IllcaseMessagePlugin.manager.getTargetGroup());
                message.setMessageId(String.valueOf(lastId));
                message.setIsread(1);

                InsertMessageTask insertMessageTask = new InsertMessageTask();
                insertMessageTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Boolean>() {

                    @Override
                    public void handle(Boolean result) {
                        // Group chats get only GROUPMESSAGE_ADD_ACTION. Single chats get the send
                        // action keyed MessageID followed by the add action keyed messageID. Both
                        // fire only after the insert finishes and regardless of its result.
                        if (IllcaseMessagePlugin.manager.getTargetGroup() != null){
                            
                            Intent intent = new Intent(Actions.GROUPMESSAGE_ADD_ACTION);
                            intent.putExtra("messageID", String.valueOf(lastId));
                            IllcaseMessagePlugin.manager.getContext().sendOrderedBroadcast(intent, null);
                        } else {
                            Intent send_Intent = new Intent(Actions.ACTION_SNEDMESSAGE);

                            send_Intent.putExtra("MessageID", String.valueOf(lastId));
                            IllcaseMessagePlugin.manager.getContext().sendOrderedBroadcast(send_Intent, null);
                            
                            Intent intent = new Intent(Actions.MESSAGE_ADD_ACTION);
                            intent.putExtra("messageID", String.valueOf(lastId));
                            IllcaseMessagePlugin.manager.getContext().sendOrderedBroadcast(intent, null);
                        }
                    }
                });
                // The array holds a single message, and the session write below does not wait for
                // this insert to finish.
                AsyncTaskUtils.execute(insertMessageTask, new Message[]{message});

                Session session = new Session();
                session.setLastMessageId(String.valueOf(lastId));
                session.setPriority(message.getTime());
                
                if (IllcaseMessagePlugin.manager.getTargetGroup() != null){
                    session.setSessionType(SessionType.GROUP_CHAT);
                    try {
                        // If the group lookup throws, or the group name is null or blank, the
                        // group id is used as the session name.
                        session.setSessionName(new GroupInfoDaoImpl().getChatGroupByGroupId(message.getGroupId()).getGroupName());
                        if (StringUtils.isNullOrBlank(session.getSessionName())) {
                            session.setSessionName(message.getGroupId());
                        }
                    } catch (Exception e) {
                        session.setSessionName(message.getGroupId());
                    }
                } else {
                    session.setSessionType(SessionType.CHAT);
                    // Single chats use the target's user name as the session name, with no
                    // fallback.
                    session.setSessionName(new UserDaoImpl().getUserName(IllcaseMessagePlugin.manager.getTarget()));
                }
                session.setTargetId(IllcaseMessagePlugin.manager.getTarget());
                // The session preview text is the raw ids string that was stored as message data.
                session.setSessionText(message.getData());
                session.setMessageType(message.getMessageType());
                SessionDaoImpl sessionDaoImpl = new SessionDaoImpl();
                sessionDaoImpl.addSession(session);
            }
        }

    }

}
