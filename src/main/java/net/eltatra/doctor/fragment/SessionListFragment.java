/*
 * Shows the recent-conversation list and reacts to changes in connection status. Once the host
 * activity exists, setup finds the status bar views, registers an online-status observer, then
 * embeds a RecentContactsFragment whose callback supplies digest text, forwards unread totals and
 * routes clicks by session type. Person-to-person chats open directly, team chats wait for a
 * server check, and system notices are parsed from push content into a NotificationBean that picks
 * the next screen. A status from which the SDK will not log in again by itself clears the saved
 * token and returns to the login screen.
 */
package net.eltatra.doctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.LoginActivity;
import net.eltatra.doctor.activity.RedPackageActivity;
import net.eltatra.doctor.activity.WebPageActivity;
import net.eltatra.doctor.activity.clinic.ClinicDetailsActivity;
import net.eltatra.doctor.activity.clinic.ClinicDetailsPatientRewardActivity;
import net.eltatra.doctor.activity.exchange.ExchangeDoctorConfirmActivity2;
import net.eltatra.doctor.activity.exchange.ExchangeDoctorStatusActivity2;
import net.eltatra.doctor.activity.settings.AddNumShowActivity;
import net.eltatra.doctor.base.BaseFragment;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.NotificationBean;
import net.eltatra.doctor.state.LogoutHelper;
import net.eltatra.doctor.task.ClinicRoomOpenTask;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.UserAccountStore;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.ToastUtil;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.util2.JsonUtils;
import net.eltatra.doctor.session.extension.GuessAttachment;
import net.eltatra.doctor.session.extension.ShakeAttachment;
import net.eltatra.doctor.session.extension.CardAttachment;
import net.eltatra.doctor.session.extension.StickerAttachment;
import net.eltatra.doctor.session.SessionHelper;
import net.eltatra.doctor.session.model.UnreadNumManager;

import uikit.common.activity.UI;
import uikit.recent.RecentContactsFragment;
import uikit.recent.RecentItemListener;

/**
 * 最近联系人列表fragment
 */
public class SessionListFragment extends BaseFragment {

    // view
    private TextView notifyBarText;
    private View multiportBar;
    private View notifyBar;

    // data
    private List<OnlineClient> onlineClients;

    /**
     * Holds the embedded list fragment, reassigned to the instance that the host's addFragment
     * returns.
     */
    private RecentContactsFragment fragment;

    /**
     * ***************************************** 生命周期 *****************************************
     */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs here rather than in onCreateView because findViews reads getView(), which is
        // only available after onCreateView has returned the inflated layout.
        onCurrent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching; it must contain the status bar, the multiport
        // bar and the messages_fragment container that are looked up later.
        return inflater.inflate(R.layout.session_list, container, false);
    }

    @Override
    public void onDestroy() {
        // Unregisters the same observer instance that onInit registered, so status events stop
        // reaching the views of a destroyed fragment.
        registerObservers(false);
        super.onDestroy();
    }

    /**
     * Views are found before the observer is registered, because the observer writes to notifyBar
     * and notifyBarText as soon as events arrive; the list fragment is added last.
     */
    protected void onInit() {
        findViews();
        registerObservers(true);
        addRecentContactsFragment();
    }

    /**
     * ***************************************** 会话列表 *****************************************
     */

    private void addRecentContactsFragment() {
        fragment = new RecentContactsFragment();
        fragment.setContainerId(R.id.messages_fragment);

        // The callback is set on the instance returned by addFragment, which is why the field is
        // reassigned before setCallback.
        fragment = (RecentContactsFragment) ((UI) getActivity()).addFragment(fragment);
        fragment.setCallback(new RecentItemListener() {
            @Override
            public String getDigestOfTipMsg(RecentContact recent) {
                // Looks up the latest message by its uuid with a blocking query and uses the
                // "content" entry of its remote extension as the digest; with no message, or an
                // empty extension, it returns null.
                String msgId = recent.getRecentMessageId();
                List<String> uuids = new ArrayList<>(1);
                uuids.add(msgId);
                List<IMMessage> msgs = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
                if (msgs != null && !msgs.isEmpty()) {
                    IMMessage msg = msgs.get(0);
                    Map<String, Object> content = msg.getRemoteExtension();
                    if (content != null && !content.isEmpty()) {
                        return (String) content.get("content");
                    }
                }

                return null;
            }

            @Override
            public String getDigestOfAttachment(MsgAttachment attachment) {
                // Guess attachments show their value's description, while shake, sticker and card
                // attachments get fixed labels; any other attachment returns null.
                if (attachment instanceof GuessAttachment) {
                    GuessAttachment guess = (GuessAttachment) attachment;
                    return guess.getValue().getDesc();
                } else if (attachment instanceof ShakeAttachment) {
                    return "[白板]";
                } else if (attachment instanceof StickerAttachment) {
                    return "[贴图]";
                } else if (attachment instanceof CardAttachment) {
                    return "[阅后即焚]";
                }

                return null;
            }

            @Override
            public void onItemClick(RecentContact recent) {
                switch (recent.getSessionType()) {
                    case P2P:
                        SessionHelper.startP2PSession(getActivity(), recent.getContactId());
                        break;
                    case Team:
                        // Team sessions are gated: without a network connection only a toast is
                        // shown and no task starts.
                        if (HttpUtil.isNetworkAvailable()) {
                            ClinicRoomOpenTask task = new ClinicRoomOpenTask();
                            task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<String>() {
                                @Override
                                public void handle(String taskResult) {
                                    // The result is compared as a string: "true" opens the team
                                    // session, "false" and "finish" show a toast explaining why it
                                    // cannot open, and a blank or any other value does nothing.
                                    if (StringUtils.isNotBlank(taskResult)) {
                                        if (taskResult.equals("true")) {
                                            SessionHelper.startTeamSession(getActivity(), recent.getContactId());
                                        } else if (taskResult.equals("false")) {
                                            Toast.makeText(getContext(), "会诊暂未开始", Toast.LENGTH_SHORT).show();
                                        } else if (taskResult.equals("finish")) {
                                            Toast.makeText(getContext(), "会诊已结束", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                }
                            });
                            // The team's contact id is passed as the task's single parameter, and
                            // the handler above runs with the result.
                            TaskExecutor.execute(task, new String[] { recent.getContactId() });
                        } else {
                            ToastUtil.showToast("网络异常,请检查网络");
                        }

                        break;
                    case System:

                        // System notices carry no chat; the click is turned into navigation based
                        // on the notification payload.
                        JumpByType(recent);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onUnreadCountChange(int unreadCount) {
                // Forwards the list's unread total to the shared manager, so other parts of the
                // app can read the same count.
                UnreadNumManager.getInstance().updateSessionUnreadNum(unreadCount);
            }

            @Override
            public void onRecentContactsLoaded() {
                // 最近联系人列表加载完毕
            }

            // Returns the push content of the message with this uuid as the notification JSON, or
            // null when no message is found or its push content is empty.
            public String getNotificationJson(String id) {

                String json = null;

                List<String> uuids = new ArrayList<>(1);
                uuids.add(id);
                List<IMMessage> msgs = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
                if (msgs != null && !msgs.isEmpty()) {
                    IMMessage msg = msgs.get(0);
                    String content = msg.getPushContent();
                    if (content != null && !content.isEmpty()) {

                        json = content;

                    }
                }
                return json;

            }

            // Routes on the type string; a null bean, a null type or an empty type does nothing at
            // all.
            public void JumpByJson(NotificationBean notificationBean) {
                String type = notificationBean != null ? notificationBean.getType() : null;
                if (notificationBean != null && type != null && !"".equals(type)) {

                    // For "h5" the URL and name are passed to the web page screen; an empty URL
                    // only shows a toast.
                    if ("h5".equals(type)) {
                        String url = notificationBean.getUrl();
                        if (url != null && !"".equals(url)) {
                            Intent intent = new Intent(getContext(), WebPageActivity.class);
                            intent.putExtra("url", notificationBean.getUrl());
                            intent.putExtra("title", notificationBean.getName());
                            getActivity().startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), "链接为空", Toast.LENGTH_SHORT).show();
                        }
                    } else if ("0".equals(type)) {// 问诊

                        // Only type "0" checks the id before starting its screen; the other
                        // numeric types pass getClinicRoomId unchecked, under different extra keys
                        // (payId, exchangeId, redPacket, addNumId).
                        String clinicRoomId = notificationBean.getData().getClinicRoomId();
                        if (clinicRoomId != null && !"".equals(clinicRoomId)) {
                            Intent intent = new Intent(getContext(), ClinicDetailsActivity.class);
                            intent.putExtra("payId", notificationBean.getData().getClinicRoomId());
                            getActivity().startActivity(intent);
                        }
                    } else if ("1".equals(type)) {// 问诊奖励
                        Intent intent = new Intent(getContext(), ClinicDetailsPatientRewardActivity.class);
                        intent.putExtra("payId", notificationBean.getData().getClinicRoomId());
                        getActivity().startActivity(intent);
                    } else if ("2".equals(type)) {
                        Intent intent = new Intent(getContext(), ExchangeDoctorStatusActivity2.class);
                        intent.putExtra("exchangeId", notificationBean.getData().getClinicRoomId());
                        getActivity().startActivity(intent);
                    } else if ("3".equals(type)) {
                        Intent intent = new Intent(getContext(), ExchangeDoctorConfirmActivity2.class);
                        intent.putExtra("exchangeId", notificationBean.getData().getClinicRoomId());
                        getActivity().startActivity(intent);
                    } else if ("4".equals(type)) {

                        Intent intent = new Intent(getContext(), RedPackageActivity.class);
                        intent.putExtra("redPacket", notificationBean.getData().getClinicRoomId());
                        getActivity().startActivity(intent);

                    } else if ("7".equals(type)) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), AddNumShowActivity.class);

                        intent.putExtra("addNumId", notificationBean.getData().getClinicRoomId());

                        getActivity().startActivity(intent);
                    } else if ("6".equals(type)) {
                        // type 6 needs no action
                    } else {
                        // Type "6" is handled silently above, while any unlisted type shows a "not
                        // handled" toast.
                        Toast.makeText(getActivity(), "该类型暂未做处理", Toast.LENGTH_SHORT).show();
                    }

                }

            }

            // Looks up the recent message's push JSON, parses it and jumps; an
            // IllegalStateException from the lookup or the parsing is printed and shown as a
            // toast.
            public void JumpByType(RecentContact recent) {
                try {
                    String id = recent.getRecentMessageId();
                    NotificationBean notificationBean = JsonUtils.json2bean(getNotificationJson(id), NotificationBean.class);
                    JumpByJson(notificationBean);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "出错了", Toast.LENGTH_SHORT).show();
                } finally {
                    // Runs in finally, so the system session's unread count is cleared whether or
                    // not the jump succeeded.
                    NIMClient.getService(MsgService.class).clearUnreadCount(recent.getContactId(), SessionTypeEnum.System);
                }

            }

        });
    }

    /**
     * ***************************************** 在线状态 *****************************************
     */

    // 注册/注销在线状态监听
    private void registerObservers(boolean register) {
        // The same boolean both registers and unregisters, so the observer field must stay the
        // same instance for unregistering to match.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, register);
    }

    Observer<StatusCode> userStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            // Codes for which the SDK will not log in again by itself end the session through
            // kickOut; all other codes only change the notify bar.
            if (code.wontAutoLogin()) {
                kickOut(code);
            } else {
                // The network-broken, unlogged, connecting and logging-in states show the bar with
                // a matching message; any other code hides it.
                if (code == StatusCode.NET_BROKEN) {
                    notifyBar.setVisibility(View.VISIBLE);
                    notifyBarText.setText(R.string.net_broken);
                } else if (code == StatusCode.UNLOGIN) {
                    notifyBar.setVisibility(View.VISIBLE);
                    notifyBarText.setText(R.string.nim_status_unlogin);
                } else if (code == StatusCode.CONNECTING) {
                    notifyBar.setVisibility(View.VISIBLE);
                    notifyBarText.setText(R.string.nim_status_connecting);
                } else if (code == StatusCode.LOGINING) {
                    notifyBar.setVisibility(View.VISIBLE);
                    notifyBarText.setText(R.string.nim_status_logining);
                } else {
                    notifyBar.setVisibility(View.GONE);
                }
            }
        }
    };

    private void findViews() {
        // Both bars start hidden, and the status observer shows notifyBar later when the
        // connection changes.
        notifyBar = getView().findViewById(R.id.status_notify_bar);
        notifyBarText = (TextView) getView().findViewById(R.id.status_desc_label);
        notifyBar.setVisibility(View.GONE);

        multiportBar = getView().findViewById(R.id.multiport_notify_bar);
        multiportBar.setVisibility(View.GONE);
        multiportBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void kickOut(StatusCode code) {
        // Overwrites the saved token with an empty string before logging out.
        UserAccountStore.saveUserToken("");

        // A password error is logged as an error and shown as a login-failed toast; any other
        // kick-out code is only logged as info.
        if (code == StatusCode.PWD_ERROR) {
            LogUtils.logError("Auth", "user password error");
            Toast.makeText(getActivity(), R.string.login_failed, Toast.LENGTH_SHORT).show();
        } else {
            LogUtils.logInfo("Auth", "Kicked!");
        }
        onLogout();
    }

    /**
     * ***************************************** 注销 *****************************************
     */

    private void onCurrent() {
        // Delegates to onInit, which runs the view lookup, observer registration and fragment
        // setup in that order.
        onInit();
    }

    private void onLogout() {
        // Logs out, opens the login screen, then finishes the host activity so that back
        // navigation does not return to this list.
        LogoutHelper.logout();
        LoginActivity.start(getActivity(), true);
        getActivity().finish();
    }

}
