/*
 * Renders one voice message as a chat row and wires up its interactions. The constructor looks up
 * the sender's profile in the local friend store. On a miss it falls back to a server lookup and
 * caches the result, and it also loads the current user's own record. getConvertView then inflates
 * a left or right bubble and fills in avatar, name, badge, duration and timestamp. It attaches
 * handlers for opening a profile, playing the audio and a forward popup. For the user's own
 * messages it turns the stored send state into a spinner or a failure label, and marks a pending
 * message failed once it passes the timeout.
 */
package net.eltatra.doctor.entity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.eltatra.d2p.doctor.beans.AudioMessage;
import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.friend.FriendIntroduceActivity;
import net.eltatra.doctor.activity.friend.PatientIntroduceActivity;
import net.eltatra.doctor.activity.picker.SingleUserPickerActivity;
import net.eltatra.doctor.activity.popWindow.NewPopupWindow;
import net.eltatra.doctor.activity.settings.DMineActivity;
import net.eltatra.doctor.activity.settings.PMineActivity;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.MessageDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.manager.MediaPlayerManager;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.DateUtils;
import net.eltatra.doctor.utils.ImageLoaderUtils;

public class AudioMessageEntity extends MessageEntity {

    private AudioMessage audioMessage;
    /**
     * Holds the holder built by the latest getConvertView call; the click listeners below read
     * this field when they fire, not when they are attached.
     */
    ViewHolder viewHolder = null;
    private NewPopupWindow mPopupWindow;
    /**
     * Animations started by a tap on the bubble, one per side; each tap replaces the stored
     * drawable with the one just started.
     */
    private AnimationDrawable aduser;
    private AnimationDrawable adfriend;
    
    
    /**
     * Sender's profile; null when neither the local table nor the server lookup produced it, and
     * each use below checks for that.
     */
    private User user;
    /**
     * Current user's own record, read only from the local friend table, so it can also be null.
     */
    private User self;

    public AudioMessageEntity(Message message) {
        super(message);
        // The cast assumes the message is an AudioMessage; any other Message subtype fails here
        // with ClassCastException.
        this.audioMessage = (AudioMessage)message;
        user = new UserDaoImpl().getFriendById(message.getFrom());
        // Cache miss: ask the server through the shared connection, and store a non-null result so
        // later rows from this sender are found locally. Any exception is logged and leaves user
        // null.
        if (user == null) {
            
            try {
                user = ConnectionManager.getInstance().getConnection().getUserProvider().getUserInfo(message.getFrom());
                if (user != null) {
                    new UserDaoImpl().insertFriend(user);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        self = new UserDaoImpl().getFriendById(AppUtils.getInstance().getCurrentUser());
    }

    @Override
    protected View inflateView(Context context) {
        // A message whose sender id equals the current user id gets the right-aligned layout, and
        // any other gets the left one; inflating with a null parent means the root's layout params
        // are not applied.
        return this.audioMessage.getFrom().equals(AppUtils.getInstance().getCurrentUser()) ? LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_right, null) : LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_left,
                null);
    }

    @Override
    public View getConvertView(final Context context, View convertView, ViewGroup parent, boolean isShowTime) {
        // Always inflates a fresh view and builds a new holder instead of reusing convertView,
        // then stores the holder as the view's tag.
        View view = inflateView(context);
        viewHolder = new ViewHolder();
        viewHolder.setUsername((TextView) view.findViewById(R.id.mc_tv_username));
        viewHolder.setContent((TextView) view.findViewById(R.id.mc_tv_chatcontent));

        viewHolder.setCreateTime((TextView) view.findViewById(R.id.mc_tv_sendtime));
        viewHolder.setContentLength((TextView) view.findViewById(R.id.mc_tv_time));
        viewHolder.setHeader((ImageView) view.findViewById(R.id.mc_iv_userhead));
        viewHolder.setProgress((ProgressBar) view.findViewById(R.id.mc_progressbar));
        viewHolder.setSendFail((TextView) view.findViewById(R.id.mc_sendfail));
        viewHolder.setImageAuth((ImageView) view.findViewById(R.id.user_recognise));

        view.setTag(viewHolder);
        viewHolder.setFrameUser((ImageView) view.findViewById(R.id.ivuser));
        viewHolder.setFrameFriend((ImageView) view.findViewById(R.id.ivfriend));

        viewHolder.setCreateTimeLayout((LinearLayout)view.findViewById(R.id.mc_tv_sendtime_layout));

        if (audioMessage.getFrom().equals(AppUtils.getInstance().getCurrentUser())) {
            
            try {
                // The default head image goes in first, so the avatar shows something when no real
                // URI is set or its load fails; an OutOfMemoryError while decoding is logged
                // rather than crashing the list.
                ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.head), viewHolder.getHeader(), ImageLoaderUtils.getDefaultDisplayOptions());
            } catch (OutOfMemoryError e1) {
                
                e1.printStackTrace();
            }
            if (self != null && self.getHeader() != null && self.getHeader().length() > 0) {
                
                try {
                    ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.head), viewHolder.getHeader(), ImageLoaderUtils.getDefaultDisplayOptions());
                } catch (OutOfMemoryError e1) {
                    
                    e1.printStackTrace();
                }
                // The stored avatar URI is then loaded over the default image in the same view.
                ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(self.getHeader()), viewHolder.getHeader(), ImageLoaderUtils.getDefaultDisplayOptions());
            } else {
                
                try {
                    ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.head), viewHolder.getHeader(), ImageLoaderUtils.getDefaultDisplayOptions());
                } catch (OutOfMemoryError e1) {
                    
                    e1.printStackTrace();
                }
                // With no avatar URL for the current user, the name label is hidden.
                viewHolder.getUsername().setVisibility(View.GONE);
            }

            // The badge shows only for user type 1; status 2 picks recognise_s, and any other
            // status picks recognise_n.
            if (self != null && self.getUserType() == 1) {
                viewHolder.getImageAuth().setVisibility(View.VISIBLE);
                if (self.getStatus() == 2) {
                    viewHolder.getImageAuth().setBackgroundResource(R.drawable.recognise_s);
                } else {
                    viewHolder.getImageAuth().setBackgroundResource(R.drawable.recognise_n);
                }
            } else {
                viewHolder.getImageAuth().setVisibility(View.GONE);
            }

        } else {

            try {
                ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.head), viewHolder.getHeader(), ImageLoaderUtils.getDefaultDisplayOptions());
            } catch (OutOfMemoryError e1) {
                
                e1.printStackTrace();
            }

            if (user != null && user.getHeader() != null && user.getHeader().length() > 0) {
                // A sender with a non-empty header string gets that avatar; otherwise the default
                // head stays in place.
                ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(user.getHeader()), viewHolder.getHeader(), ImageLoaderUtils.getDefaultDisplayOptions());

            } else {
                try {
                    ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.head), viewHolder.getHeader(), ImageLoaderUtils.getDefaultDisplayOptions());
                } catch (OutOfMemoryError e1) {
                    
                    e1.printStackTrace();
                }

            }
            // Another sender's name appears only in group messages (non-null group id) with a
            // resolved profile; one-to-one rows hide it.
            if (audioMessage.getGroupId() != null && user != null) {
                viewHolder.getUsername().setVisibility(View.VISIBLE);
                viewHolder.getUsername().setText(user.getRealName());
            } else {
                viewHolder.getUsername().setVisibility(View.GONE);
            }

            if (user != null && user.getUserType() == 1) {
                viewHolder.getImageAuth().setVisibility(View.VISIBLE);
                if (user.getStatus() == 2) {
                    viewHolder.getImageAuth().setBackgroundResource(R.drawable.recognise_s);
                } else {
                    viewHolder.getImageAuth().setBackgroundResource(R.drawable.recognise_n);
                }
            } else {
                viewHolder.getImageAuth().setVisibility(View.GONE);
            }
        }
        
        // An avatar tap opens a profile screen chosen by the user type stored locally for the
        // resolved id.
        viewHolder.getHeader().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String userId;
                if(audioMessage.getFrom().equals(AppUtils.getInstance().getCurrentUser())){
                    // Prefers the profile's dp number and falls back to the raw sender id when the
                    // record is missing.
                    userId = self != null ? self.getDpNumber() : audioMessage.getFrom();
                }else{
                    userId = user != null ? user.getDpNumber() : audioMessage.getFrom();
                }
                UserDaoImpl userdao = new UserDaoImpl();
                int userType = userdao.getUserType(userId);
                // For someone else's avatar, type 1 opens the friend introduction and type 2 the
                // patient introduction, both with the id under "user_id"; any other type does
                // nothing.
                if (!userId.equals(AppUtils.getInstance().getCurrentUser())) {

                    if (userType == 1) {
                        Intent introduceIntent = IntentManager.createIntent(v.getContext(), FriendIntroduceActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", userId);
                        introduceIntent.putExtras(bundle);
                        v.getContext().startActivity(introduceIntent);
                    } else if (userType == 2) {
                        Intent introduceIntent = IntentManager.createIntent(v.getContext(), PatientIntroduceActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", userId);
                        introduceIntent.putExtras(bundle);
                        v.getContext().startActivity(introduceIntent);
                    }
                } else {
                    // For the user's own avatar, the same type values choose the doctor or the
                    // patient settings screen.
                    if (userType == 1) {
                        Intent intent = IntentManager.createIntent(v.getContext(), DMineActivity.class);
                        v.getContext().startActivity(intent);
                    } else if (userType == 2) {
                        Intent intent = IntentManager.createIntent(v.getContext(), PMineActivity.class);
                        v.getContext().startActivity(intent);
                    }
                }
            }
        });

        viewHolder.getContent().setText("");
        // The bubble widens with duration by filling the otherwise empty text with min(length, 15)
        // - 1 groups of three spaces. For example, 5 gives 4 groups (12 spaces), 20 is capped at
        // 15 and gives 14 groups (42 spaces), and 0 or 1 gives empty text.
        int timeL = audioMessage.getAudioLength();
        // This branch tests the recipient, not the sender: when the message is not addressed to
        // the current user the user-side frame is made visible, otherwise the friend-side frame.
        if (!audioMessage.getTo().equals(AppUtils.getInstance().getCurrentUser())) {
            viewHolder.getFrameUser().setVisibility(View.VISIBLE);
            StringBuffer sb = new StringBuffer();
            int len = (timeL > 15) ? 15 : timeL;
            for (int i = 1; i < len; i++) {
                sb.append("   ");
            }
            viewHolder.getContent().setText(sb.toString());
        } else {
            viewHolder.getFrameFriend().setVisibility(View.VISIBLE);
            StringBuffer sb = new StringBuffer();
            int len = (timeL > 15) ? 15 : timeL;
            for (int i = 1; i < len; i++) {
                sb.append("   ");
            }
            viewHolder.getContent().setText(sb.toString());
        }

        // Shows the duration followed by an apostrophe, e.g. 7 becomes 7'.
        viewHolder.getContentLength().setText(audioMessage.getAudioLength() + "'");

        // The caller decides whether this row carries a time header; when it does not, the whole
        // header layout is removed with GONE.
        if (isShowTime) {
            viewHolder.getCreateTimeLayout().setVisibility(View.VISIBLE);
            viewHolder.getCreateTime().setText(DateUtils.getFriendlyDate12(audioMessage.getTime()) + "");
        } else {
            viewHolder.getCreateTimeLayout().setVisibility(View.GONE);
        }
        
        // A tap sets the side's animated list drawable as the frame background, starts it, and
        // passes it with the audio data to the shared player manager.
        viewHolder.getContent().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (audioMessage.getFrom().equals(AppUtils.getInstance().getCurrentUser())) {
                    ImageView ivuser = viewHolder.getFrameUser();
                    ivuser.setBackgroundResource(R.drawable.audio_list_r);
                    ivuser.setVisibility(View.VISIBLE);
                    // The drawable is read back after setBackgroundResource; the cast holds only
                    // while audio_list_r is an animation-list resource.
                    aduser = (AnimationDrawable) ivuser.getBackground();
                    aduser.start();
                    MediaPlayerManager.getInstance().playVoice(audioMessage.getData(), aduser);
                } else {
                    ImageView ivfriend = viewHolder.getFrameFriend();
                    ivfriend.setBackgroundResource(R.drawable.audio_list_l);
                    ivfriend.setVisibility(View.VISIBLE);
                    adfriend = (AnimationDrawable) ivfriend.getBackground();
                    adfriend.start();
                    MediaPlayerManager.getInstance().playVoice(audioMessage.getData(), adfriend);
                }
            }
            
        });

        /** 判断是否是自己发出的消息 */
        if (audioMessage.getFrom().equals(AppUtils.getInstance().getCurrentUser())) {
            // Send-state display for the user's own messages; the failure view is tagged with the
            // message id.
            View progress = viewHolder.getProgress();
            viewHolder.getSendFail().setTag(audioMessage.getMessageId());
            View sendFailView = viewHolder.getSendFail();
            sendFailView.setTag(audioMessage.getMessageId());
            // State 1 only hides the spinner; state 2 hides it and shows the failure text in red.
            if (audioMessage.getState() == 1) {
                progress.setVisibility(View.INVISIBLE);
            }

            if (audioMessage.getState() == 2) {
                progress.setVisibility(View.INVISIBLE);
                viewHolder.getSendFail().setText("发送失败");
                viewHolder.getSendFail().setTextColor(android.graphics.Color.RED);
            }

            // State 0 is still pending. Once the current time minus the message time reaches
            // TIME_OUT, the row is marked failed in the database and drawn as failed, so rendering
            // alone persists the failure. Before that the spinner stays visible. With a TIME_OUT
            // of 60000, a message stamped 70000 ms ago is failed, and one stamped 50000 ms ago
            // still spins.
            if ((audioMessage.getState() == 0) && audioMessage != null && audioMessage.getState() == 0) {
                long current = System.currentTimeMillis();
                if ((current - audioMessage.getTime()) >= TIME_OUT) {
                    MessageDaoImpl mdao = new MessageDaoImpl();
                    mdao.markAsFailedMsg(audioMessage.getMessageId());
                    progress.setVisibility(View.INVISIBLE);
                    viewHolder.getSendFail().setText("发送失败");
                    viewHolder.getSendFail().setTextColor(android.graphics.Color.RED);
                } else {
                    progress.setVisibility(View.VISIBLE);
                }
            }
        }
        
        viewHolder.getContent().setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                // Each long press builds a new forward popup.
                mPopupWindow = new NewPopupWindow(context, R.layout.audiomessage_popupwindow);
                int popupWidth = mPopupWindow.getWidth();
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int screenWidth = dm.widthPixels;
                int pox = (screenWidth - popupWidth) / 2;
                // The offset is the popup height plus half the anchor height, applied upward, so
                // the popup's bottom edge lands at the anchor's vertical middle. For example, a
                // 100 px popup over a 60 px anchor gives yoff 130: the popup top sits 130 px above
                // the anchor's bottom and its bottom edge 30 px above it, which is the middle.
                int yoff = mPopupWindow.getHeight() + v.getHeight() / 2;
                mPopupWindow.setWidth(popupWidth);
                mPopupWindow.showAsDropDown(v, 0, -yoff);
                Button forword = (Button) mPopupWindow.getView().findViewById(R.id.audio_button_forword);
                forword.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Forward opens the single-user picker, passing this message's id under
                        // "messageid".
                        Intent pIntent = IntentManager.createIntent(context, SingleUserPickerActivity.class);
                        pIntent.putExtra("messageid", audioMessage.getMessageId());
                        context.startActivity(pIntent);
                    }
                });

                // Returning true consumes the long click.
                return true;
            }
        });

        return view;
    }

    @Override
    public Message getMessage() {
        // Returns the same object that was passed to the constructor, typed as Message.
        return this.audioMessage;
    }
}
