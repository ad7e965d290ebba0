/*
 * Handles a multi-user chat invitation by joining the room and recording it locally, all on
 * background threads. The room id is the part of the room address before "@"; ids starting with
 * "#discuss#" are treated as discussion rooms tied to an ill-case whose guid arrives as the
 * invitation reason, and any other id as an ordinary group named by roomName. An outer thread
 * joins the room and builds either a DiscussRoomInfo, with its member list and an ill-case summary
 * fetched from the server, or a ChatGroup. An inner thread then stores the members, fetches and
 * stores any users not yet known locally, and writes the room or group record last.
 */
package net.eltatra.doctor.listener;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.ChatGroup;
import net.eltatra.d2p.doctor.beans.DiscussRoomInfo;
import net.eltatra.d2p.doctor.beans.IllCaseAffix;
import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.d2p.doctor.beans.IllcaseSummary;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.dao.DiscussRoomMembersDao;
import net.eltatra.doctor.dao.GroupMemberDao;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.DiscussRoomInfoDaoImpl;
import net.eltatra.doctor.dao.impl.DiscussRoomMembersDaoImpl;
import net.eltatra.doctor.dao.impl.GroupInfoDaoImpl;
import net.eltatra.doctor.dao.impl.GroupMemberDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.utils.CommonsLog;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.InvitationListener;

public class DefaultInvitationListener implements InvitationListener {

    private static CommonsLog logger = CommonsLog.getLog(DefaultInvitationListener.class);

    private Context context;

    public DefaultInvitationListener(Context context) {
        this.context = context;
    }

    @Override
    public void invitationReceived(final Connection conn, final String room, final String inviter, final String reason, final String password, final Message message, final String roomName) {
        // The join and the server lookups run on a new thread, so the caller of invitationReceived
        // returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                logger.info("invitation received:{inviter:" + inviter + ",reason:" + reason);
                // The room is joined before any lookups, whatever its type.
                conn.getGroupProvider().joinGroup(room);

                final ChatGroup chatGroup = new ChatGroup();
                final DiscussRoomInfo roomInfo = new DiscussRoomInfo();
                String groupId = room.substring(0, room.indexOf("@"));
                if (groupId.startsWith("#discuss#")) {
                    roomInfo.setRoomId(groupId);
                    // For discussion rooms the invitation reason is stored as the ill-case id and
                    // used just below to fetch the case.
                    roomInfo.setIllcaseId(reason);
                    // The members come through the connection held by ConnectionManager, looked up
                    // by the bare room id. A null result becomes an empty list, so the room info
                    // always has a list.
                    List<String> userList = ConnectionManager.getInstance().getConnection().getGroupProvider().getGroupMembers(roomInfo.getRoomId());
					if (userList != null) {
						roomInfo.setUserlist(userList);
					} else {
						roomInfo.setUserlist(new ArrayList<String>());
					}
                    IllCaseInfo illCaseInfo = ConnectionManager.getInstance().getConnection().getIllCaseProvider().getIllCaseInfoByGuid(roomInfo.getIllcaseId());
                    if (illCaseInfo != null) {
                        // The case creator's profile supplies the avatar and real name. If it is
                        // null, those two fields stay unset and the rest of the summary is still
                        // filled.
                        User userInfo = ConnectionManager.getInstance().getConnection().getUserProvider().getUserInfo(illCaseInfo.getCreateby());
                        IllcaseSummary summary = new IllcaseSummary();
                        summary.setCpid(illCaseInfo.getCreateby());
                        summary.setCreateTime(illCaseInfo.getCreateat());
                        summary.setDiagnose(illCaseInfo.getDiagnose());
                        summary.setGuid(illCaseInfo.getGuid());
                        summary.setIllprocess(illCaseInfo.getIllProcess());
                        summary.setRemark(illCaseInfo.getRemark());
                        if (userInfo != null) {
                            summary.setHeaderPath(userInfo.getHeader());
                            summary.setUsername(userInfo.getRealName());
                        }
                        // Images from every affix are gathered in order, and only the first
                        // becomes the sample image. For example, affixes holding [a, b] and [c]
                        // give "a"; if no affix has images, no sample is set.
                        if (illCaseInfo != null && illCaseInfo.getAffixIdList() != null && illCaseInfo.getAffixIdList().size() > 0) {
                            List<String> imagelist = new ArrayList<String>();
                            for (IllCaseAffix affix : illCaseInfo.getAffixs()) {
                                if (affix.getImageList() != null && affix.getImageList().size() > 0) {
                                    imagelist.addAll(affix.getImageList());
                                }
                            }
                            if (imagelist != null && imagelist.size() > 0) {
                                summary.setSampleimage(imagelist.get(0));
                            }
                        }
                        roomInfo.setIllcaseSummary(summary);
                    }
                } else {
                    // An ordinary group keeps only its id and the room name from the invitation.
                    chatGroup.setGroupId(groupId);
                    chatGroup.setGroupName(roomName);
                }

                // The storage thread starts only after roomInfo or chatGroup is fully built, so
                // the record it writes already holds the summary.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UserDaoImpl dao = new UserDaoImpl();
                        // This second member lookup uses the listener's conn and the full room
                        // address, not the bare id used above; null again becomes an empty list.
                        List<String> listMembers = conn.getGroupProvider().getGroupMembers(room);
                        if (listMembers == null) {
                            listMembers = new ArrayList<String>();
                        }
                        // The same prefix test chooses which member table receives the bulk insert
                        // under groupId.
                        if (groupId.startsWith("#discuss#")) {
                            DiscussRoomMembersDao memberDao = new DiscussRoomMembersDaoImpl();
                            memberDao.burkInsert(listMembers, groupId);
                        } else {
                            GroupMemberDao memberDao = new GroupMemberDaoImpl();
                            memberDao.burkInsert(listMembers, groupId);
                        }
                        int size = listMembers.size();
                        // Each member not yet in the local user table has its profile fetched and
                        // inserted. An exception is printed and the loop moves on, so one failed
                        // lookup does not stop the other members.
                        for (int i = 0; i < size; i++) {
                            try {
                                User user = new User();
                                user.setDpNumber(listMembers.get(i));
                                if (!dao.existUser(user)) {
                                    User guser = ConnectionManager.getInstance().getConnection().getUserProvider().getUserInfo(user.getDpNumber());
                                    dao.insertFriend(guser);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // The room or group record is written last, after its members and their
                        // users.
                        if (groupId.startsWith("#discuss#")) {
                            new DiscussRoomInfoDaoImpl().createDiscussRoom(roomInfo);
                        } else {
                            new GroupInfoDaoImpl().createGroup(chatGroup);
                        }
                    }
                }).start();
            }
        }).start();
    }

}
