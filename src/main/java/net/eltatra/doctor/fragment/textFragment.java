/*
 * Builds a minimal screen in code: a label showing the "text_t" argument, an input for an account,
 * and a button that adds that account as a friend through the SDK's FriendService with direct-add
 * verification. The result callbacks report through toasts, and a success also sends an
 * Actions.UPDATE_UI broadcast so that listeners can refresh.
 */
package net.eltatra.doctor.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import net.eltatra.doctor.constance.Actions;

public class textFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// No orientation is set, so the LinearLayout keeps its default horizontal layout.
		LinearLayout l = new LinearLayout(getActivity());

		// getArguments() is used without a null check, so the fragment must be created with an
		// arguments Bundle.
		Bundle bundle = getArguments();
		TextView tv = new TextView(getActivity());
		tv.setText("页面："+bundle.getString("text_t"));
		tv.setTextSize(30);
		tv.setTextColor(Color.parseColor("#000000"));
		final EditText ed=new EditText(getActivity());
		Button bt=new Button(getActivity());
		bt.setText("添加");
		bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VerifyType verifyType = VerifyType.DIRECT_ADD;
				// The account is trimmed, and it is sent even when empty.
				String account = ed.getText().toString().trim();
				// The application context is captured because the callbacks run after the request
				// completes, when the fragment's activity may be gone.
				final Context appContext = getActivity().getApplicationContext();
			// 添加好友，更新A,B的好友关系
				NIMClient.getService(FriendService.class).addFriend(new AddFriendData(account, verifyType)).setCallback(new RequestCallback<Void>() {
	            @Override
	            public void onSuccess(Void param) {//添加成功相应操作
	            	Toast.makeText(appContext, "模拟加好友成功", Toast.LENGTH_SHORT).show();
	            	
	            	// Sent only on success, so listeners refresh only after the friend relation
	            	// changes.
	            	Intent updateUIIntent = new Intent(Actions.UPDATE_UI);
	                appContext.sendBroadcast(updateUIIntent);
	            }
	
	            @Override
	            public void onFailed(int code) {
	            	Toast.makeText(appContext, "模拟加好友失败：erroe num:"+code, Toast.LENGTH_SHORT).show();
	            }
	
	            @Override
	            public void onException(Throwable exception) {
	            	Toast.makeText(appContext, "异常："+exception.toString(), Toast.LENGTH_SHORT).show();
	            }
				});
			}
		});
		l.addView(tv);
		l.addView(ed);
		l.addView(bt);
		return l;
	}

}
