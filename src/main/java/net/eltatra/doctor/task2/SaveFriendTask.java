/*
 * Saves a remark name for a friend. When the owner's number, the friend and the pet name are all
 * present, they are posted as form fields and the raw reply is returned. Otherwise, or on an
 * exception, the result is null.
 */
package net.eltatra.doctor.task2;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.FriendRemark;
import net.eltatra.doctor.util2.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description : 保存好友信息
 */
public class SaveFriendTask extends TaskCallbacks<FriendRemark, Void, String> {

    @Override
    protected String _doInBackground(FriendRemark... params) {
        // This is read outside the try, so calling with no arguments throws rather than returning
        // null.
        FriendRemark friendRemark = params[0];
        if (friendRemark != null) {
            try {
                if(friendRemark.getPetName() != null && !friendRemark.getPetName().equals("") && friendRemark.getFriend() != null && !friendRemark.getFriend().equals("") && friendRemark.getDpnumber() != null && !friendRemark.getDpnumber().equals("")){

                    Map<String,String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("dpnumber", friendRemark.getDpnumber());
                    paramsMap.put("friend", friendRemark.getFriend());
                    paramsMap.put("petName", friendRemark.getPetName());

                    String resultString = HttpUtil.doPost("http://203.0.113.1:18680/DoctorAPI/api/friends/saveFriend", paramsMap);
                    // A null reply falls through to the final return, so the result is null in
                    // that case too.
                    if(resultString != null){
                        return resultString;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
