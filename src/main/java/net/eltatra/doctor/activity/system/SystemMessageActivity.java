/*
 * Lists up to 100 stored system messages and answers them one at a time. The activity is both the
 * adapter's row factory and its agree/reject listener. answer chooses the SDK call by message
 * type. When the call succeeds, answer stores the outcome on the message and reloads the list, so
 * the row shows its new state. When it fails, only a toast appears and the message stays
 * unanswered.
 */
package net.eltatra.doctor.activity.system;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamService;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.SystemMessageAdapter;
import net.eltatra.doctor.base.BaseActivity;
import uikit.common.adapter.AbsViewHolder;
import uikit.common.adapter.ViewHolderFactory;
import uikit.session.viewholder.SystemMessageViewHolder;

/**
 * 新朋友与系统消息：好友请求、入群邀请和入群申请，逐条同意或拒绝。
 */
public class SystemMessageActivity extends BaseActivity implements ViewHolderFactory,
        SystemMessageViewHolder.SystemMessageListener {

    /**
     * Filled in place by load, never reassigned, because the adapter keeps this same list
     * reference.
     */
    private final List<SystemMessage> items = new ArrayList<SystemMessage>();
    private SystemMessageAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SystemMessageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This activity is passed twice: once as the ViewHolderFactory and once as the listener
        // that receives agree and reject taps.
        adapter = new SystemMessageAdapter(this, items, this, this);
        ((ListView) findViewById(R.id.messages_list_view)).setAdapter(adapter);
        // The adapter must already exist here, because load calls notifyDataSetChanged on it.
        load();
    }

    private void load() {
        items.clear();
        // The query returns its list directly, from offset 0 with at most 100 entries; older
        // messages past that are not shown.
        items.addAll(NIMClient.getService(SystemMessageService.class).querySystemMessagesBlock(0, 100));
        adapter.notifyDataSetChanged();
    }

    @Override
    public Class<? extends AbsViewHolder> viewHolderAtPosition(int position) {
        return SystemMessageViewHolder.class;
    }

    @Override
    public void onAgree(SystemMessage message) {
        answer(message, true);
    }

    @Override
    public void onReject(SystemMessage message) {
        answer(message, false);
    }

    private void answer(final SystemMessage message, final boolean agree) {
        InvocationFuture<Void> future;
        // Friend requests and team invites have their own branches; every other message type is
        // answered as a request to join a team.
        if (message.getType() == SystemMessageType.AddFriend) {
            future = NIMClient.getService(FriendService.class).ackAddFriendRequest(message.getFromAccount(), agree);
        } else if (message.getType() == SystemMessageType.TeamInvite) {
            // Declining passes an empty reason string.
            future = agree ? NIMClient.getService(TeamService.class).acceptInvite(message.getTargetId(), message.getFromAccount())
                    : NIMClient.getService(TeamService.class).declineInvite(message.getTargetId(), message.getFromAccount(), "");
        } else {
            future = agree ? NIMClient.getService(TeamService.class).passApply(message.getTargetId(), message.getFromAccount())
                    : NIMClient.getService(TeamService.class).rejectApply(message.getTargetId(), message.getFromAccount(), "");
        }
        future.setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                // On failure the stored status is left unchanged, so the row can be answered
                // again.
                if (code != ResponseCode.RES_SUCCESS) {
                    Toast.makeText(SystemMessageActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stores passed or declined so the reload below shows the outcome.
                NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(message.getMessageId(),
                        agree ? SystemMessageStatus.passed : SystemMessageStatus.declined);
                // 新好友：刷新好友列表
                if (agree && message.getType() == SystemMessageType.AddFriend) {
                    // The broadcast is sent only when a friend request is agreed, not when one is
                    // rejected or for team messages.
                    sendBroadcast(new Intent("dp.itrigosun.doctor.refresh.newfriend.dorctor.patient"));
                }
                // Re-reads the store rather than editing the row, so every row reflects its
                // current status.
                load();
            }
        });
    }
}
