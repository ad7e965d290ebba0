/*
 * Input panel action that opens a case selection screen on click. When the result comes back, it
 * reads the returned case JSON and looks up the patient name in the local friend store. It then
 * sends the case as a custom message into the current session.
 */
package uikit.session.action;

import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.illcase.IllcaseSelectFriendNew;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.session.extension.IllCaseAttachment;
import net.eltatra.doctor.util2.JsonUtil;

public class IllCaseAction extends BaseAction {

	private User chatUser;
	
	private String patientName;

	/**
	 * Queried with the case's dpnumber to turn the patient number into a real name.
	 */
	public UserDao friendDao = new UserFriendDao();

	public IllCaseAction() {
		super(R.drawable.chat_tool_send_file, R.string.input_panel_illcasechat);
	}

	public void chooseIllCase() {
		// 8：选择病例的请求码
		IllcaseSelectFriendNew.startActivityForResult(getActivity(),
				makeRequestCode(8));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 8) {
			// 病例信息（JSON）
			String caseJson = data.getStringExtra("ids");
			JSONObject caseObject=JSONObject.parseObject(caseJson);
			String dpNumber = caseObject.getString("dpnumber");
			String imageUrl = caseObject.getString("imageUrl");
			// The same JSON is parsed again into a string map keyed by the case field names read
			// below.
			HashMap<String, String> map=JsonUtil.parseJsonMap("illcase",caseJson);
			chatUser = friendDao.getFriendById(dpNumber);
			if (chatUser != null) {
				// Falls back to the dpnumber when no friend matches or the friend has no real
				// name, so the attachment still carries the patient number.
				patientName = chatUser.getRealName() != null?chatUser.getRealName():dpNumber;
			}else{
				patientName=dpNumber;
			}
            Log.e("requestCode", "guid="+caseJson);

            IllCaseAttachment attachment = new IllCaseAttachment();
            attachment.setPatientName(patientName);
            attachment.setDiagnose(map.get("diagnose"));
            attachment.setIllnessCause(map.get("illProcess"));
            attachment.setMrGuid(map.get("guid"));
            attachment.setSituation(map.get("remark"));
            // The case's version field is stored as the attachment's creation time.
            attachment.setCreateTime(map.get("version"));
            attachment.setImageUrl(imageUrl);

            // 构造消息配置
            CustomMessageConfig config = new CustomMessageConfig();
            // Keeps the message out of server history and roaming, and stops syncing it to the
            // sender's other devices.
            config.enableHistory = false;
            config.enableRoaming = false;
            config.enableSelfSync = false;
            Log.e("requestCode", "sessionType="+getSessionType());

			// 构造消息
			IMMessage message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), "病 历", attachment, config);
			// 发送
			sendMessage(message);
		}
	}

	@Override
	public void onClick() {
		chooseIllCase();
	}

}
