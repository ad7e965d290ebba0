/*
 * Creates a discussion room on the server through the connection's room provider, then enriches it
 * and stores it locally. Once the remote call returns a room, the task reads the group's members
 * and builds an illness-case summary. The summary comes from the locally stored case, its
 * creator's user record and the first image found among the case's affixes. The room and its
 * member list are then written to local storage. The task returns null if the remote call gave
 * nothing or if either local write reports failure.
 */
package net.eltatra.doctor.task.network;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.DiscussRoomInfo;
import net.eltatra.d2p.doctor.beans.IllCaseAffix;
import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.d2p.doctor.beans.IllcaseSummary;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.provider.DiscussRoomProvider;
import net.eltatra.doctor.dao.impl.DiscussRoomInfoDaoImpl;
import net.eltatra.doctor.dao.impl.DiscussRoomMembersDaoImpl;
import net.eltatra.doctor.dao.impl.IllCaseAffixDaoImpl;
import net.eltatra.doctor.dao.impl.IllCaseInfoDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.task.BaseTask;

public class DiscussRoomCreateTask extends BaseTask<Object,Void,DiscussRoomInfo> {

    @Override
    protected DiscussRoomInfo _doInBackground(Object... objects) {
        DiscussRoomProvider discussRoom = ConnectionManager.getInstance().getConnection().getDiscussRoomProvider();
        DiscussRoomInfo info = discussRoom.createDiscussRoom(objects[0].toString(), (List<String>) objects[1]);

        if(null != info){
            new IllCaseInfoDaoImpl().getIllCaseInfoById(info.getIllcaseId());
            // The member list is read from the group provider by room id, and the same list feeds
            // the local member insert at the end.
            info.setUserlist(ConnectionManager.getInstance().getConnection().getGroupProvider().getGroupMembers(info.getRoomId()));

            IllCaseInfo illCaseInfo = IllCaseInfo.of(new IllCaseInfoDaoImpl().getIllCaseInfoById(info.getIllcaseId()));
            // The creator lookup is skipped when no local case is found, so the summary then has
            // neither header nor name.
            User userInfo = illCaseInfo == null ? null : new UserDaoImpl().getFriendById(illCaseInfo.getCreateby());

            IllcaseSummary summary = new IllcaseSummary();
            if(illCaseInfo != null){
                summary.setCpid(illCaseInfo.getCreateby());
                summary.setCreateTime(illCaseInfo.getCreateat());
                summary.setDiagnose(illCaseInfo.getDiagnose());
                summary.setGuid(illCaseInfo.getGuid());
                summary.setIllprocess(illCaseInfo.getIllProcess());
                summary.setRemark(illCaseInfo.getRemark());
            }
            if(userInfo != null){
                summary.setHeaderPath(userInfo.getHeader());
                summary.setUsername(userInfo.getRealName());
            }
            // Images from every affix are gathered in order and only the first becomes the sample;
            // for example, affixes with [x, y] and [z] collect [x, y, z] and x is used.
            if(illCaseInfo!=null&&illCaseInfo.getAffixIdList()!=null&&illCaseInfo.getAffixIdList().size()>0){
                List<String> imagelist = new ArrayList<String>();
                for (String affixId : illCaseInfo.getAffixIdList()){
                    IllCaseAffix affix = new IllCaseAffixDaoImpl().getAffixByGuid(affixId);
                    if(affix.getImageList()!=null&&affix.getImageList().size()>0){
                        imagelist.addAll(affix.getImageList());
                    }
                }
                if(imagelist!=null&&imagelist.size()>0){
                    summary.setSampleimage(imagelist.get(0));
                }
            }
            info.setIllcaseSummary(summary);

            boolean isRoom = new DiscussRoomInfoDaoImpl().createDiscussRoom(info);
            boolean isMembers = new DiscussRoomMembersDaoImpl().burkInsert(info.getUserlist(), info.getRoomId());
            // Both local writes run first, and only then are their results checked; if either is
            // false the room is discarded, so callers see the same null as a failed remote
            // creation.
            if(isRoom==false || isMembers==false){
                info = null;
            }
        }
        return info;
    }
}
