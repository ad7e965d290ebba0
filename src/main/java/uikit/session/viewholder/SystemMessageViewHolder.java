/*
 * Binds one SystemMessage to a list row and passes agree and reject taps to a listener set by the
 * list that owns the row. The click handlers are wired once in inflate but read the message field,
 * which refresh replaces each time the row is reused, so a tap acts on the message shown at that
 * moment. A status of init shows both buttons and hides the result text; any other status hides
 * the buttons and shows a fixed result text.
 */
package uikit.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import net.eltatra.doctor.R;

import uikit.cache.UserInfoCache;
import uikit.common.adapter.AbsViewHolder;

/**
 * One system message: who sent it, what it asks (a friend request's own text), and agree and refuse
 * buttons while it is unanswered (the answer's word once it is).
 */
public class SystemMessageViewHolder extends AbsViewHolder {

    public interface SystemMessageListener {
        void onAgree(SystemMessage message);

        void onReject(SystemMessage message);
    }

    private SystemMessage message;
    private SystemMessageListener listener;
    private TextView from, content, result;
    private Button agree, reject;

    public void setListener(SystemMessageListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getResId() {
        return R.layout.system_message_item;
    }

    @Override
    protected void inflate() {
        from = (TextView) findView(R.id.from_account_text);
        content = (TextView) findView(R.id.content_text);
        result = (TextView) findView(R.id.operator_result);
        agree = (Button) findView(R.id.agree);
        reject = (Button) findView(R.id.reject);
        // The listener is read at tap time, not at wiring time, so setListener may be called after
        // inflate as long as it comes before the first tap.
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAgree(message);
            }
        });
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReject(message);
            }
        });
    }

    @Override
    protected void refresh(Object item) {
        message = (SystemMessage) item;
        from.setText(UserInfoCache.getInstance().getUserDisplayName(message.getFromAccount()));
        // AddFriend shows the request's own text, or a fixed fallback when that text is null or
        // empty. TeamInvite has its own fixed text, and every other type falls through to the
        // join-application text.
        content.setText(message.getType() == SystemMessageType.AddFriend
                ? (TextUtils.isEmpty(message.getContent()) ? "请求添加您为好友" : message.getContent())
                : message.getType() == SystemMessageType.TeamInvite ? "邀请您加入群聊" : "申请加入群聊");
        boolean open = message.getStatus() == SystemMessageStatus.init;
        agree.setVisibility(open ? View.VISIBLE : View.GONE);
        reject.setVisibility(open ? View.VISIBLE : View.GONE);
        result.setVisibility(open ? View.GONE : View.VISIBLE);
        // Only passed, declined and expired have their own words; any other status that is not
        // init gets the last text. While the status is init this text is set but hidden.
        result.setText(message.getStatus() == SystemMessageStatus.passed ? "已同意"
                : message.getStatus() == SystemMessageStatus.declined ? "已拒绝"
                : message.getStatus() == SystemMessageStatus.expired ? "已过期" : "已忽略");
    }
}
