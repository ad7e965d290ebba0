/*
 * Chat-list entry that shows a message whose data is the id of a shared user, drawn as a card. The
 * constructor resolves three users. It looks up the sender first in the local friend store and, on
 * a miss, in the connection's user provider, inserting any user it finds locally. It reads the
 * current user only from the local store. It looks up the card user locally and then remotely,
 * without storing the remote result. getConvertView uses the sender test to choose the right or
 * left layouts. It then fills the avatar, the verification badge, the send time and the card text.
 * Finally it attaches a click that opens the card user and a long press that offers forwarding.
 */
package net.eltatra.doctor.entity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.eltatra.d2p.doctor.beans.IdCardMessage;
import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.picker.SingleUserPickerActivity;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.dialog.MenuDialog;
import net.eltatra.doctor.dialog.MenuDialogItem;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.DateUtils;
import net.eltatra.doctor.utils.ImageLoaderUtils;
import net.eltatra.doctor.utils.PushProfessorUtils;
import net.eltatra.doctor.widget.CircularImage;

public class IdCardMessageEntity extends MessageEntity {
    private IdCardMessage idCardMessage;
    /**
     * The sender. It stays null if neither the local store nor the user provider finds it.
     */
    User user = null;
    /**
     * The current user. It is read only from the local store, so it is null when there is no local
     * row.
     */
    User self = null;
    private User cardUser;

    public IdCardMessageEntity(Message message){
        super(message);
        // The cast throws ClassCastException if a Message of another type is passed in.
        idCardMessage = (IdCardMessage) message;
        UserDaoImpl userDao = new UserDaoImpl();
        // The local store is tried first, so a remote call happens only on a miss.
        user = userDao.getFriendById(message.getFrom());

        if (user == null){
            try {
                // Any failure here is only logged and user stays null. A user that is found is
                // inserted locally, so the next entry for the same sender is served without a
                // remote call.
                user = ConnectionManager.getInstance().getConnection().getUserProvider().getUserInfo(message.getFrom());
                if (user != null){
                    new UserDaoImpl().insertFriend(user);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        // No remote fallback is used here. Without a local row, own messages get the default
        // avatar and no badge.
        self = new UserDaoImpl().getFriendById(AppUtils.getInstance().getCurrentUser());

        try {
            // A card user fetched remotely is not stored locally, so each new entry for that id
            // repeats the remote lookup.
            cardUser = new UserDaoImpl().getFriendById(message.getData());
            if (cardUser == null){
                cardUser = ConnectionManager.getInstance().getConnection().getUserProvider().getUserInfo(message.getData());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected View inflateView (Context context){
        // Messages from the current user get the right-hand layout and all others the left. The
        // same test picks the card layout in getConvertView.
        if(idCardMessage.getFrom().equals(AppUtils.getInstance().getCurrentUser())){
            return LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_right,null);
        }else {
            return LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_left,null);
        }
    }

    @Override
    public View getConvertView(Context context, View convertView, ViewGroup parent,boolean isShow) {

        // A new view is inflated on every call, so convertView is never reused. The tag is
        // cleared, so a caller finds no holder object in it.
        View view  = inflateView(context);

        view.setTag(null);

        try {
            RelativeLayout bodyLayout = (RelativeLayout) view.findViewById(R.id.chatview_item_body);
            // Clearing the body leaves only the card added next. inflate with a non-null root
            // attaches the card and returns that root, so layout is bodyLayout and later
            // findViewById calls search it.
            bodyLayout.removeAllViews();

            View layout;
            if (idCardMessage.getFrom().equals(AppUtils.getInstance().getCurrentUser())) {
                layout = LayoutInflater.from(context).inflate(R.layout.item_chatitem_idcard_right, bodyLayout);

                // If the current user is unknown or has no header, the default drawable is shown
                // instead. An OutOfMemoryError is caught only around that fallback load.
                if (self != null && self.getHeader() != null) {
                    ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(self.getHeader()),
                            (CircularImage) layout.findViewById(R.id.illcase_selection_list_item_header),
                            ImageLoaderUtils.getDefaultDisplayOptions());
                } else {
                    try {
                        ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.head),
                                (CircularImage) layout.findViewById(R.id.illcase_selection_list_item_header),
                                ImageLoaderUtils.getDefaultDisplayOptions());
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }


                // The badge is shown only for userType 1. Status 2 selects recognise_s and any
                // other status selects recognise_n. For example, userType 1 with status 0 gives
                // recognise_n, and userType 0 hides the badge.
                if(self != null && self.getUserType() == 1){
                    ((ImageView)layout.findViewById(R.id.user_recognise)).setVisibility(View.VISIBLE);

                    if (self.getStatus() == 2) {
                        ((ImageView) layout.findViewById(R.id.user_recognise)).setBackgroundResource(R.drawable.recognise_s);
                    } else {
                        ((ImageView) layout.findViewById(R.id.user_recognise)).setBackgroundResource(R.drawable.recognise_n);
                    }
                }else{
                    ((ImageView)layout.findViewById(R.id.user_recognise)).setVisibility(View.GONE);
                }
            } else {
                layout = LayoutInflater.from(context).inflate(R.layout.item_chatitem_idcard_left, bodyLayout);
                // When the sender is unknown, no image is loaded and the avatar shows whatever the
                // layout defines.
                if (user != null) {
                    if (user.getHeader() != null) {
                        ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(user.getHeader()),
                                (CircularImage) layout.findViewById(R.id.illcase_selection_list_item_header),
                                ImageLoaderUtils.getDefaultDisplayOptions());
                    } else {
                        try {
                            ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.head),
                                    (CircularImage) layout.findViewById(R.id.illcase_selection_list_item_header),
                                    ImageLoaderUtils.getDefaultDisplayOptions());
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }
                }

                if(user != null && user.getUserType() == 1){
                    ((ImageView)layout.findViewById(R.id.user_recognise)).setVisibility(View.VISIBLE);

                    if (user.getStatus() == 2) {
                        ((ImageView) layout.findViewById(R.id.user_recognise)).setBackgroundResource(R.drawable.recognise_s);
                    } else {
                        ((ImageView) layout.findViewById(R.id.user_recognise)).setBackgroundResource(R.drawable.recognise_n);
                    }
                }else{
                    ((ImageView)layout.findViewById(R.id.user_recognise)).setVisibility(View.GONE);
                }
            }


            // The caller decides through isShow whether this row shows its time. Appending "" only
            // turns the formatted date into a String.
            if (isShow) {
                ((LinearLayout) view.findViewById(R.id.mc_tv_sendtime_layout)).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.mc_tv_sendtime)).setText(new StringBuilder().append(DateUtils.getFriendlyDate12(idCardMessage.getTime())).append("").toString());
            } else {
                ((LinearLayout) view.findViewById(R.id.mc_tv_sendtime_layout)).setVisibility(View.GONE);
            }

            // If cardUser is null, the name and detail texts keep the layout's own values.
            if (cardUser != null) {
            ((TextView)layout.findViewById(R.id.idcard_selection_list_item_realname)).setText("姓名：" + cardUser.getRealName());
            // userType 1 shows the hospital property and any other type shows caseHistory. A blank
            // or missing value leaves only the label, so a null hospital gives "医院：".
            if(cardUser.getUserType() == 1){
                String hospital = cardUser.getProperties().get("hospital");
                ((TextView)layout.findViewById(R.id.idcard_selection_list_item_dpnumber)).setText("医院：" + (StringUtils.isNotBlank(hospital)?hospital:""));
            }else{
                String caseHistory = cardUser.getProperties().get("caseHistory");
                ((TextView)layout.findViewById(R.id.idcard_selection_list_item_dpnumber)).setText("病史：" + (StringUtils.isNotBlank(caseHistory)?caseHistory:""));
            }
            }

            try {
                // If cardUser is null, this throws NullPointerException. The Exception catch logs
                // it, the card avatar stays unset and the method continues. OutOfMemoryError is an
                // Error, not an Exception, so it needs its own catch.
                ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(cardUser.getHeader()),
                        (ImageView) layout.findViewById(R.id.idcard_selection_list_item_userheader));
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
            }


            layout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The raw id from the message data is used here rather than cardUser,
                            // so the click still works when the user lookup failed.
                            PushProfessorUtils.openProfessor(view.getContext(), idCardMessage.getData());
                        }
                    }
            );

            // A new dialog is built for every row view and is shown only by the long press set up
            // below.
            final MenuDialog dialog = new MenuDialog(context, "选择操作");
            MenuDialogItem forwardMenuItem = new MenuDialogItem("转发消息", new MenuDialogItem.OnMenuClickListener() {
                @Override
                public void handleClick() {
                    // The intent is built from the application and started from it, with the
                    // message id passed under "messageid".
                    Intent intent = IntentManager.createIntent(AppUtils.getInstance().getApplication(), SingleUserPickerActivity.class);
                    intent.putExtra("messageid", idCardMessage.getMessageId());
                    AppUtils.getInstance().getApplication().startActivity(intent);
                }
            });
            dialog.addMenuItem(forwardMenuItem);
            view.setOnLongClickListener(
                    new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            dialog.show();
                            // Returning true consumes the long press, so no other long-click
                            // handling runs.
                            return true;
                        }
                    }
            );

        } catch (Exception e) {
            // A failure anywhere in setup is logged, and the partly filled view is still returned.
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public Message getMessage() {
        return idCardMessage;
    }
}
