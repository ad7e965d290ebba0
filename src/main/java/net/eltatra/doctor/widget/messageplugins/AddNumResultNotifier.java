/*
 * Handles the activity result for request code 611. It builds an add-number chat message from the
 * returned extras, saves it off the calling thread, and writes a session entry for the chat list.
 * The current time in milliseconds serves as the message id and is reused as the session's last
 * message id and in the broadcast extras, which ties the stored row to the receivers. Target,
 * group and context all come from AddNumMessagePlugin's static manager, so that plugin must have
 * been constructed before a result arrives.
 */
package net.eltatra.doctor.widget.messageplugins;

import android.content.Intent;

import java.util.Date;

import net.eltatra.d2p.doctor.beans.AddNumMessage;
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

class AddNumResultNotifier implements PluginManager.ResultChangedNotifier {

    @Override
    public void notifyResultChanged(int requestCode, int resultCode, final Intent data) {
        // resultCode is never checked, so only the request code and the presence of extras decide
        // whether processing continues.
        if (requestCode == 611 && data != null && data.getExtras() != null) {
            String guid = data.getExtras().getString("addMessage");
            // numId may be absent, and whatever value it has is stored unchanged as the message's
            // add-number id.
            final String numId = data.getExtras().getString("numId");
            
            if (StringUtils.isNotBlank(guid)) {
                // For example, if the clock returns 42, then "42" becomes the message id, the
                // session's last message id and the value of every broadcast extra.
                final long lastId = System.currentTimeMillis();

                AddNumMessage message = new AddNumMessage();
                message.setData(guid);
                message.setTo(AddNumMessagePlugin.manager.getTarget());
                message.setFrom(AppUtils.getInstance().getCurrentUser());
                message.setTime(new Date().getTime());
                // The group id is null for a one-to-one chat, and that null later chooses both the
                // broadcast actions and the session type.
                message.setGroupId(AddNumMessagePlugin.manager.getTargetGroup());
                message.setMessageId(String.valueOf(lastId));
                message.setIsread(1);
                message.setAddNumberId(numId);

                InsertMessageTask insertMessageTask = new InsertMessageTask();
                insertMessageTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Boolean>() {

                    @Override
                    public void handle(Boolean result) {
                        // This handler runs only after the insert task finishes, so receivers can
                        // load the message by its id, and it broadcasts whatever result the insert
                        // reports. Group chats get both the group send action and the group add
                        // action.
                        if (AddNumMessagePlugin.manager.getTargetGroup() != null){
                            // 群发消息
                            Intent send_Intent = new Intent(Actions.ACTION_SNED_GROUP_MESSAGE);
                            // The send broadcast uses the key MessageID and the add broadcast uses
                            // messageID; receivers read these exact spellings.
                            send_Intent.putExtra("MessageID", String.valueOf(lastId));
                            AddNumMessagePlugin.manager.getContext().sendOrderedBroadcast(send_Intent, null);
                            
                            Intent intent = new Intent(Actions.GROUPMESSAGE_ADD_ACTION);
                            intent.putExtra("messageID", String.valueOf(lastId));
                            AddNumMessagePlugin.manager.getContext().sendOrderedBroadcast(intent, null);
                        } else {
                            Intent send_Intent = new Intent(Actions.ACTION_SNEDMESSAGE);

                            send_Intent.putExtra("MessageID", String.valueOf(lastId));
                            AddNumMessagePlugin.manager.getContext().sendOrderedBroadcast(send_Intent, null);
                            
                            Intent intent = new Intent(Actions.MESSAGE_ADD_ACTION);
                            intent.putExtra("messageID", String.valueOf(lastId));
                            AddNumMessagePlugin.manager.getContext().sendOrderedBroadcast(intent, null);
                        }
                        
                    }
                });
                // The insert runs asynchronously, so the session below is written on this thread
                // and may be saved before the message row exists.
                AsyncTaskUtils.execute(insertMessageTask, new Message[]{message});

                Session session = new Session();
                session.setLastMessageId(String.valueOf(lastId));
                session.setPriority(message.getTime());
                
                if (AddNumMessagePlugin.manager.getTargetGroup() !=null){
                    session.setSessionType(SessionType.GROUP_CHAT);
                    try {
                        // If the group lookup or getGroupName throws, or the name comes back null
                        // or blank, the raw group id is used as the session name.
                        session.setSessionName(new GroupInfoDaoImpl().getChatGroupByGroupId(message.getGroupId()).getGroupName());
                        if (StringUtils.isNullOrBlank(session.getSessionName())) {
                            session.setSessionName(message.getGroupId());
                        }
                    } catch (Exception e) {
                        session.setSessionName(message.getGroupId());
                    }
                } else {
                    session.setSessionType(SessionType.CHAT);
                    // For single chats the session name is the target's user name from the user
                    // table, with no fallback.
                    session.setSessionName(new UserDaoImpl().getUserName(AddNumMessagePlugin.manager.getTarget()));
                }
                session.setTargetId(AddNumMessagePlugin.manager.getTarget());
                // The session preview is the raw addMessage value stored as message data, and the
                // type is copied from the message object.
                session.setSessionText(message.getData());
                session.setMessageType(message.getMessageType());
                SessionDaoImpl sessionDaoImpl = new SessionDaoImpl();
                sessionDaoImpl.addSession(session);
            }
        }

    }

}
