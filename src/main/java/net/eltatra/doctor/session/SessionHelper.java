/*
 * Configures the chat UI on ChatAccountHolder and opens chats with the right screen setup. init
 * registers a custom attachment parser with the SDK's MsgService. It also registers attachment
 * view holders, an avatar-click listener and a forward filter. Three SessionCustomization objects
 * (chat with another account, chat with oneself, team chat) are built on first use and cached in
 * static fields. startP2PSession and startTeamSession pick one of them. Each customization has a
 * "more" button that opens a popup; its only item, handled by the shared listener, clears that
 * session's history.
 */
package net.eltatra.doctor.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.friend.FriendIntroduceActivity;
import net.eltatra.doctor.activity.friend.PatientIntroduceActivity;
import net.eltatra.doctor.application.AppContext;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.request.LoadFriendProfileTask;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.session.action.ImageAction;
import net.eltatra.doctor.session.action.VideoAction;
import net.eltatra.doctor.session.action.FileAction;
import uikit.session.action.LocationAction;
import net.eltatra.doctor.session.action.AvChatAction;
import net.eltatra.doctor.session.extension.TipAttachment;
import net.eltatra.doctor.session.extension.StickerAttachment;
import net.eltatra.doctor.session.extension.CustomAttachmentParser;
import net.eltatra.doctor.session.extension.IllCaseAttachment;
import net.eltatra.doctor.session.extension.GuessAttachment;
import net.eltatra.doctor.session.extension.CardAttachment;
import net.eltatra.doctor.session.extension.ShakeAttachment;
import net.eltatra.doctor.session.viewholder.TipMsgViewHolder;

import uikit.ChatAccountHolder;
import uikit.cache.TeamDataCache;
import uikit.common.ui.dialog.DialogMaker;
import uikit.common.ui.popupmenu.PopupMenu;
import uikit.common.ui.popupmenu.PopupMenuItem;
import uikit.session.AvatarClickListener;
import uikit.session.SessionCustomization;
import uikit.session.SessionCustomization.CustomButton;
import uikit.session.action.BaseAction;
import uikit.session.helper.MessageHelper;
import uikit.session.module.MsgForwardFilter;
import uikit.team.activity.TeamInfoActivity;

public class SessionHelper {

    /**
     * Built on first request by its getter and then reused for every later chat of that kind.
     */
    private static SessionCustomization p2pCustomization;

    private static SessionCustomization myP2pCustomization;

    private static SessionCustomization teamCustomization;

    private static final int ACTION_HISTORY_QUERY = 0;

    private static final int ACTION_SEARCH_MESSAGE = 1;

    /**
     * The tag given to the clear-history menu item; the listener's switch matches on it.
     */
    private static final int ACTION_CLEAR_MESSAGE = 2;


    /**
     * Each item carries the session id and type, so the shared listener knows which conversation
     * to clear.
     */
    private static List<PopupMenuItem> getMoreMenuItems(Context context, String sessionId, SessionTypeEnum sessionTypeEnum) {
        List<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
        items.add(new PopupMenuItem(context, ACTION_CLEAR_MESSAGE, sessionId, sessionTypeEnum, AppContext.getContext().getString(R.string.message_clear)));
        return items;
    }

    /**
     * A single listener serves every popup; it takes the context and session from the clicked
     * item, not from the popup.
     */
    private static PopupMenu.ItemClickListener listener = new PopupMenu.ItemClickListener() {

        @Override
        public void onItemClick(PopupMenuItem item) {
            switch (item.getTag()) {
                case ACTION_CLEAR_MESSAGE:
                    // Clearing happens only after the user confirms. OK clears the session's
                    // history through MsgService, then passes the session id to
                    // MessageHelper.notifyClearMessages. Cancel does nothing.
                    DialogMaker.createOkCancelDiolag(item.getContext(), null, "确定要清空吗？", true, new DialogMaker.OkCancelCallback() {
                        @Override
                        public void doOkAction() {
                            NIMClient.getService(MsgService.class).clearChattingHistory(item.getSessionId(),
                                    item.getSessionTypeEnum());
                            MessageHelper.getInstance().notifyClearMessages(item.getSessionId());
                        }

                        @Override
                        public void doCancelAction() {
                        }
                    }).show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Registers the parser, view holders, avatar listener and forward filter; these must be in
     * place before any session is opened.
     */
    public static void init() {
        // 设置自定义消息附件解析器
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachmentParser());
        registerViewHolders();
        setSessionListener();
        registerMsgForwardFilter();
    }

    /**
     * Builds a new popup, anchored on the button view that was tapped, each time the "more" button
     * is clicked.
     */
    private static void initPopuptWindow(Context context, View anchorView, String sessionId, SessionTypeEnum sessionType) {
        new PopupMenu(context, getMoreMenuItems(context, sessionId, sessionType), listener).show(anchorView);
    }

    /**
     * 消息转发过滤器
     */
    private static void registerMsgForwardFilter() {
        ChatAccountHolder.setMsgForwardFilter(new MsgForwardFilter() {
            @Override
            public boolean shouldIgnore(IMMessage message) {
                // Returns true for two kinds of message. The first is an incoming message whose
                // attachment is still transferring or failed to transfer. The second is a custom
                // message whose attachment is a CardAttachment or a ShakeAttachment. Every other
                // message returns false.
                if (message.getDirect() == MsgDirectionEnum.In &&
                        (message.getAttachStatus() == AttachStatusEnum.transferring || message.getAttachStatus() == AttachStatusEnum.fail)) {
                    return true;
                } else if (message.getMsgType() == MsgTypeEnum.custom && message.getAttachment() != null &&
                        (message.getAttachment() instanceof CardAttachment || message.getAttachment() instanceof ShakeAttachment)) {
                    return true;
                }

                return false;
            }
        });
    }

    private static void setSessionListener() {
        ChatAccountHolder.setSessionListener(new AvatarClickListener() {
            @Override
            public void onAvatarClicked(final Context context, final IMMessage message) {
                // The sender's profile is loaded asynchronously with the sender account; the
                // screen is chosen only when the task delivers a User.
                LoadFriendProfileTask task = new LoadFriendProfileTask();
                task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<User>() {
                    @Override
                    public void handle(User data) {
                        if (data == null) {
                            return;
                        }
                        String stringType = data.getStringType();
                        Bundle arguments = saveArgment(data);
                        // saveArgment returns null if reading the profile throws; an empty bundle
                        // stands in, so the "2" branch can still attach the User.
                        if (arguments == null) {
                            arguments = new Bundle();
                        }
                        // A null or empty type string opens nothing.
                        if (stringType != null && stringType.length() > 0) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // Every branch gets the sender account under "user_id".
                            bundle.putString("user_id", message.getFromAccount());
                            intent.putExtras(bundle);
                            // Type "1" opens FriendIntroduceActivity with only "user_id". Type "2"
                            // opens PatientIntroduceActivity with the full profile bundle, the
                            // serialized User and "userId". Any other type opens
                            // PatientIntroduceActivity with only "user_id".
                            if (stringType.equals("1")) {
                                intent.setClass(context, FriendIntroduceActivity.class);
                            } else if (stringType.equals("2")) {
                                intent.setClass(context, PatientIntroduceActivity.class);
                                arguments.putSerializable("user_u", data);
                                intent.putExtra("userId",data.getDpNumber());
                                intent.putExtras(arguments);
                            } else {
                                intent.setClass(context, PatientIntroduceActivity.class);
                            }
                            context.startActivity(intent);
                        }
                    }
                });
                TaskExecutor.execute(task, message.getFromAccount());
            }

            @Override
            public void onAvatarLongClicked(final Context context, final IMMessage message) {

            }
        });
    }

    /**
     * Flattens a User into a Bundle under fixed keys, which must be read back with these exact
     * strings, including "userTpye". Missing properties get defaults; for example, a User with no
     * "department" gets office "未知 " (with a trailing space), and one with no "title" gets
     * profession "其它". realName falls back to dpNumber when it is null or blank. "header" and
     * "sign" may be null. Any exception, such as getProperties() returning null, is printed and
     * the method returns null.
     */
    public static Bundle saveArgment(User userU) {
        try {
            Bundle arguments = new Bundle();
            // Marks the bundle as filled in with Constance.TYPE_NOTNULL.
            arguments.putInt("isNull", Constance.TYPE_NOTNULL);
            int gender = userU.getGender();
            arguments.putInt("gender", gender);
            String realName = userU.getRealName();
            String dpNumber = userU.getDpNumber();
            arguments.putString("realName", StringUtils.isNullOrBlank(realName) ? dpNumber : realName);
            int userType = userU.getUserType();
            arguments.putInt("userTpye", userType);
            arguments.putString("userId", dpNumber);
            String department = (userU.getProperties().get("department") == null ? "未知 " : userU.getProperties().get("department"));
            arguments.putString("office", department);
            String hospital = (userU.getProperties().get("hospital") == null ? "未知 " : userU.getProperties().get("hospital"));
            arguments.putString("hospital", hospital);
            String header = userU.getHeader() == null ? null
                    : userU.getHeader();
            arguments.putString("header", header);
            String doctor_zhicheng = (userU.getProperties().get("title") == null ? "其它"
                    : userU.getProperties().get("title"));
            arguments.putString("profession", doctor_zhicheng);
            String goodAt = (userU.getProperties().get("goodat") == null ? "医生很忙，还没有填写简介！ " : userU.getProperties().get("goodat"));
            arguments.putString("remark", goodAt);
            long birthday = userU.getBirthday();
            arguments.putLong("birthday", birthday);
            int location = userU.getLocation();
            arguments.putInt("location", location);
            arguments.putInt("status", userU.getStatus());
            String maritalStatus = (userU.getProperties().get("maritalStatus") == null ? "保密" : userU.getProperties().get("maritalStatus"));
            arguments.putString("maritalStatus", maritalStatus);
            String sign = userU.getProperties().get("sign");
            arguments.putString("sign", sign);
            return arguments;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A stored nickname, if non-empty, is passed on as the chat title. Otherwise the overload
     * without a title is used.
     */
    public static void startP2PSession(Context context, String account) {
        UserFriendDao dao = new UserFriendDao();
        String nickName = dao.getNickName(account);
        if (nickName != null && !nickName.equals("")) {
            // AppContext.getAccount() is dereferenced here, so it must be non-null. Chatting with
            // one's own account gets the reduced customization, without the call or video actions.
            if (!AppContext.getAccount().equals(account)) {
                ChatAccountHolder.startChatting(context, account, SessionTypeEnum.P2P, getP2pCustomization(), nickName);
            } else {
                ChatAccountHolder.startChatting(context, account, SessionTypeEnum.P2P, getMyP2pCustomization(), nickName);
            }
        } else {
            if (!AppContext.getAccount().equals(account)) {
                ChatAccountHolder.startChatting(context, account, SessionTypeEnum.P2P, getP2pCustomization());
            } else {
                ChatAccountHolder.startChatting(context, account, SessionTypeEnum.P2P, getMyP2pCustomization());
            }
        }
    }

    /**
     * Customization for a chat with one's own account: file, image and location actions, stickers,
     * and the clear-history "more" button.
     */
    private static SessionCustomization getMyP2pCustomization() {
        if (myP2pCustomization == null) {
            myP2pCustomization = new SessionCustomization() {
                @Override
                public MsgAttachment createStickerAttachment(String category, String item) {
                    return new StickerAttachment(category, item);
                }

                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    // Request code 4 with RESULT_OK and reason "RESULT_EXTRA_REASON_CREATE" means
                    // a team was created. Its id is read from "RESULET_EXTRA_DATA" (keep that
                    // spelling). The team chat is opened and the current activity finished. An
                    // empty id leaves the activity open.
                    if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
                        String reason = data.getStringExtra("RESULT_EXTRA_REASON");
                        if (reason != null && reason.equals("RESULT_EXTRA_REASON_CREATE")) {
                            // 创建讨论组
                            String result = data.getStringExtra("RESULET_EXTRA_DATA");
                            if (!TextUtils.isEmpty(result)) {
                                startTeamSession(activity, result);
                                activity.finish();
                            }
                        }
                    }
                }
            };

            // 定制加号点开后可以包含的操作
            List<BaseAction> actions = new ArrayList<>();
            actions.add(new FileAction());
            actions.add(new ImageAction());
            actions.add(new LocationAction());
            myP2pCustomization.actions = actions;

            myP2pCustomization.withSticker = true;

            List<SessionCustomization.CustomButton> buttons = new ArrayList<>();
            // 定制更多按钮的响应
            CustomButton moreButton = new CustomButton() {
                @Override
                public void onClick(Context context, View view, String sessionId) {
                    initPopuptWindow(context, view, sessionId, SessionTypeEnum.P2P);
                }
            };

            moreButton.iconId = R.drawable.nim_ic_messge_history;
            buttons.add(moreButton);
            myP2pCustomization.buttons = buttons;
        }

        return myP2pCustomization;

    }

    /**
     * Customization for a chat with another account. The plus panel, in this order, offers audio
     * call, video call, video, file, image and location. Stickers are enabled, and the only
     * toolbar button is the clear-history "more" button.
     */
    private static SessionCustomization getP2pCustomization() {
        if (p2pCustomization == null) {
            p2pCustomization = new SessionCustomization() {
                @Override
                public MsgAttachment createStickerAttachment(String category, String item) {
                    return new StickerAttachment(category, item);
                }

                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    // No extra result handling; it defers entirely to the base
                    // SessionCustomization.
                    super.onActivityResult(activity, requestCode, resultCode, data);
                }
            };
            // 定制加号点开后可以包含的操作
            List<BaseAction> actions = new ArrayList<>();
            actions.add(new AvChatAction(AVChatType.AUDIO));
            actions.add(new AvChatAction(AVChatType.VIDEO));
            actions.add(new VideoAction());
            actions.add(new FileAction());
            actions.add(new ImageAction());
            actions.add(new LocationAction());

            p2pCustomization.actions = actions;
            p2pCustomization.withSticker = true;

            List<SessionCustomization.CustomButton> buttons = new ArrayList<>();
            // 定制更多按钮的响应
            CustomButton moreButton = new CustomButton() {
                @Override
                public void onClick(Context context, View view, String sessionId) {
                    initPopuptWindow(context, view, sessionId, SessionTypeEnum.P2P);
                }
            };
            moreButton.iconId = R.drawable.nim_ic_messge_history;


            // 定制添加好友按钮
            CustomButton addFriendButton = new CustomButton() {
                @Override
                public void onClick(Context context, View view, String sessionId) {

                }
            };
            addFriendButton.iconId = R.drawable.nim_ic_message_actionbar_p2p_add;

            buttons.add(moreButton);

            p2pCustomization.buttons = buttons;
        }

        return p2pCustomization;
    }

    /**
     * Customization for team chats: image and location actions, stickers, and two toolbar buttons,
     * "more" then team info, in list order.
     */
    private static SessionCustomization getTeamCustomization() {
        if (teamCustomization == null) {
            teamCustomization = new SessionCustomization() {
                @Override
                public MsgAttachment createStickerAttachment(String category, String item) {
                    return new StickerAttachment(category, item);
                }

                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    // Closes the chat when TeamInfoActivity returns RESULT_OK with reason
                    // "RESULT_EXTRA_REASON_DISMISS" or "RESULT_EXTRA_REASON_QUIT". Any other
                    // reason, or a null one, keeps it open.
                    if (requestCode == TeamInfoActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                        String reason = data.getStringExtra("RESULT_EXTRA_REASON");
                        if (reason != null) {
                            boolean exit = reason.equals("RESULT_EXTRA_REASON_DISMISS") || reason.equals("RESULT_EXTRA_REASON_QUIT");
                            if (exit) {
                                activity.finish();
                            }
                        }
                    }
                }
            };

            List<BaseAction> actions = new ArrayList<>();
            actions.add(new ImageAction());
            actions.add(new LocationAction());
            teamCustomization.actions = actions;

            List<SessionCustomization.CustomButton> buttons = new ArrayList<>();
            // 定制更多按钮的响应
            CustomButton moreButton = new CustomButton() {
                @Override
                public void onClick(Context context, View view, String sessionId) {
                    initPopuptWindow(context, view, sessionId, SessionTypeEnum.Team);
                }
            };
            moreButton.iconId = R.drawable.nim_ic_messge_history;

            // 定制群资料按钮
            CustomButton teamInfoButton = new CustomButton() {
                @Override
                public void onClick(Context context, View view, String sessionId) {
                    Team team = TeamDataCache.getInstance().getTeamById(sessionId);
                    // Team info opens only for a team found in TeamDataCache with isMyTeam() true.
                    // Otherwise a toast is shown and nothing opens.
                    if (team == null || !team.isMyTeam()) {
                        Toast.makeText(context, R.string.team_invalid_tip, Toast.LENGTH_SHORT).show();
                    } else {
                        ChatAccountHolder.startTeamInfo(context, sessionId);
                    }
                }
            };
            teamInfoButton.iconId = R.drawable.nim_ic_message_actionbar_team;
            buttons.add(moreButton);
            buttons.add(teamInfoButton);

            teamCustomization.buttons = buttons;
            teamCustomization.withSticker = true;

        }

        return teamCustomization;
    }

    /**
     * 注册消息项布局，主要用于区分不同消息在界面上显示的layout
     */
    private static void registerViewHolders() {
        ChatAccountHolder.registerMsgItemViewHolder(IllCaseAttachment.class, net.eltatra.doctor.session.viewholder.IllCaseViewHolder.class);
        ChatAccountHolder.registerMsgItemViewHolder(FileAttachment.class, net.eltatra.doctor.session.viewholder.FileViewHolder.class);
        ChatAccountHolder.registerMsgItemViewHolder(ImageAttachment.class, net.eltatra.doctor.session.viewholder.ImageViewHolder.class);
        ChatAccountHolder.registerMsgItemViewHolder(VideoAttachment.class, net.eltatra.doctor.session.viewholder.VideoViewHolder.class);
        ChatAccountHolder.registerMsgItemViewHolder(AVChatAttachment.class, net.eltatra.doctor.session.viewholder.AvChatViewHolder.class);
        ChatAccountHolder.registerMsgItemViewHolder(GuessAttachment.class, net.eltatra.doctor.session.viewholder.GuessViewHolder.class);
        ChatAccountHolder.registerMsgItemViewHolder(TipAttachment.class, net.eltatra.doctor.session.viewholder.TipViewHolder.class);
        ChatAccountHolder.registerMsgItemViewHolder(StickerAttachment.class, net.eltatra.doctor.session.viewholder.StickerViewHolder.class);
        ChatAccountHolder.registerMsgItemViewHolder(CardAttachment.class, net.eltatra.doctor.session.viewholder.CardViewHolder.class);
        ChatAccountHolder.registerMsgItemViewHolder(ShakeAttachment.class, net.eltatra.doctor.session.viewholder.ShakeViewHolder.class);
        ChatAccountHolder.registerTipMsgViewHolder(TipMsgViewHolder.class);
    }


    /**
     * Opens a team chat using the cached team customization.
     */
    public static void startTeamSession(Context context, String tid) {
        ChatAccountHolder.startChatting(context, tid, SessionTypeEnum.Team, getTeamCustomization());
    }

    /**
     * Same as the two-argument overload, but passes backToClass on to
     * ChatAccountHolder.startChatting.
     */
    public static void startTeamSession(Context context, String tid, Class<? extends Activity> backToClass) {
        ChatAccountHolder.startChatting(context, tid, SessionTypeEnum.Team, getTeamCustomization(), backToClass);
    }

}
