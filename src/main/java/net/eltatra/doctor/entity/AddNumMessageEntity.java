/*
 * Renders one AddNumMessage as a chat row. The constructor resolves the sender from the local
 * friend store, or from a network lookup whose result it saves locally, and it also looks up the
 * current user. getConvertView calls inflateView to get a left or right layout, depending on
 * whether the current user sent the message. It then fills in the avatar, name, badge, time and
 * delivery state, and builds the text as spans: expressions first, then URL links, a whole-text
 * span, and keyword links from ActivityKeyMap. Tapping the text opens AddNumSelectActivity for a
 * result, and a long press shows a popup to add the text as an expression, copy it, or forward it.
 */
package net.eltatra.doctor.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.eltatra.d2p.doctor.beans.AddNumMessage;
import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.friend.FriendIntroduceActivity;
import net.eltatra.doctor.activity.friend.PatientIntroduceActivity;
import net.eltatra.doctor.activity.picker.ExpressionGroupPicker;
import net.eltatra.doctor.activity.picker.SingleUserPickerActivity;
import net.eltatra.doctor.activity.settings.AddNumSelectActivity;
import net.eltatra.doctor.activity.settings.DMineActivity;
import net.eltatra.doctor.activity.settings.PMineActivity;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.MessageDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.DateUtils;
import net.eltatra.doctor.utils.FaceConversionUtils;
import net.eltatra.doctor.utils.ImageLoaderUtils;
import net.eltatra.doctor.utils.LogUtil;
import net.eltatra.doctor.widget.CircularImage;
import net.eltatra.doctor.widget.ClickableActivitySpan;
import net.eltatra.doctor.widget.ClickableUrlSpan;
import net.eltatra.doctor.widget.CustomPopupWindow;

public class AddNumMessageEntity extends MessageEntity
{
	/**
	 * Same object as the Message given to the constructor, kept with its concrete type so fields
	 * such as getGroupId are reachable.
	 */
	private AddNumMessage addNumMessage;

	/**
	 * Sender's record, or null when neither the local store nor the server lookup produced one;
	 * every use below checks for null.
	 */
	private User user;
	/**
	 * Current user's record from the local friend store, or null when absent; every use below
	 * checks for null.
	 */
	private User self;

	public AddNumMessageEntity(Message message)
	{
		super(message);
		// Throws ClassCastException unless the message really is an AddNumMessage.
		addNumMessage = (AddNumMessage) message;
		user = new UserDaoImpl().getFriendById(message.getFrom());

		// On a local miss, the user is fetched through the live connection on the constructing
		// thread and saved with insertFriend, so later rows find it locally. Any exception is
		// printed and leaves user null.
		if (user == null)
		{
			try
			{
				user = ConnectionManager.getInstance().getConnection().getUserProvider()
						.getUserInfo(message.getFrom());
				if (user != null)
				{
					new UserDaoImpl().insertFriend(user);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		self = new UserDaoImpl().getFriendById(AppUtils.getInstance().getCurrentUser());

	}

	@Override
	public View getConvertView(final Context context, View convertView, ViewGroup group, boolean isShow)
	{
		View view = inflateView(context);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.setUsername((TextView) view.findViewById(R.id.mc_tv_username));
		viewHolder.setContent((TextView) view.findViewById(R.id.mc_tv_chatcontent));
		viewHolder.setCreateTime((TextView) view.findViewById(R.id.mc_tv_sendtime));
		viewHolder.setHeader((CircularImage) view.findViewById(R.id.mc_iv_userhead));
		viewHolder.setProgress((ProgressBar) view.findViewById(R.id.mc_progressbar));
		viewHolder.setSendFail((TextView) view.findViewById(R.id.mc_sendfail));
		viewHolder.setImageAuth((ImageView) view.findViewById(R.id.user_recognise));
		viewHolder.setCreateTimeLayout((LinearLayout) view.findViewById(R.id.mc_tv_sendtime_layout));
		view.setTag(viewHolder);
		// For own messages, the default head drawable is shown first so the avatar is never blank.
		// When a header string exists, that URI is then requested into the same view so the later
		// load takes over. An OutOfMemoryError from a placeholder load is printed, and the row is
		// still built.
		if (addNumMessage.getFrom().equals(AppUtils.getInstance().getCurrentUser()))
		{
			try
			{
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(R.drawable.head),
						viewHolder.getHeader(),
						ImageLoaderUtils.getDefaultDisplayOptions());
			}
			catch (OutOfMemoryError outOfMemoryError)
			{
				outOfMemoryError.printStackTrace();
			}
			if (self != null && self.getHeader() != null && self.getHeader().length() > 0)
			{
				try
				{
					ImageLoader.getInstance().displayImage(
							ImageLoaderUtils.getAcceptableUri(R.drawable.head),
							viewHolder.getHeader(),
							ImageLoaderUtils.getDefaultDisplayOptions());
				}
				catch (OutOfMemoryError outOfMemoryError)
				{
					outOfMemoryError.printStackTrace();
				}
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(self.getHeader()),
						viewHolder.getHeader(),
						ImageLoaderUtils.getDefaultDisplayOptions());
			}
			else
			{
				try
				{
					ImageLoader.getInstance().displayImage(
							ImageLoaderUtils.getAcceptableUri(R.drawable.head),
							viewHolder.getHeader(),
							ImageLoaderUtils.getDefaultDisplayOptions());
				}
				catch (OutOfMemoryError outOfMemoryError)
				{
					outOfMemoryError.printStackTrace();
				}
			}
			// Own rows never show a name.
			viewHolder.getUsername().setVisibility(View.GONE);

			// Badge rule: userType 1 shows the badge, with recognise_s for status 2 and
			// recognise_n for any other status. Other types, or a null record, hide it.
			if (self != null && self.getUserType() == 1)
			{
				viewHolder.getImageAuth().setVisibility(View.VISIBLE);
				if (self.getStatus() == 2)
				{
					viewHolder.getImageAuth().setBackgroundResource(R.drawable.recognise_s);
				}
				else
				{
					viewHolder.getImageAuth().setBackgroundResource(R.drawable.recognise_n);
				}
			}
			else
			{
				viewHolder.getImageAuth().setVisibility(View.GONE);
			}
		}
		else
		{
			try
			{
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(R.drawable.head),
						viewHolder.getHeader(),
						ImageLoaderUtils.getDefaultDisplayOptions());
			}
			catch (OutOfMemoryError outOfMemoryError)
			{
				outOfMemoryError.printStackTrace();
			}
			if (user != null && user.getHeader() != null && user.getHeader().length() > 0)
			{
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(user.getHeader()),
						viewHolder.getHeader(),
						ImageLoaderUtils.getDefaultDisplayOptions());
			}
			else
			{
				try
				{
					ImageLoader.getInstance().displayImage(
							ImageLoaderUtils.getAcceptableUri(R.drawable.head),
							viewHolder.getHeader(),
							ImageLoaderUtils.getDefaultDisplayOptions());
				}
				catch (OutOfMemoryError outOfMemoryError)
				{
					outOfMemoryError.printStackTrace();
				}
			}

			// The sender's real name appears only for group messages, meaning a non-null groupId;
			// an unresolved sender gives empty text.
			if (addNumMessage.getGroupId() != null)
			{
				viewHolder.getUsername().setVisibility(View.VISIBLE);
				viewHolder.getUsername().setText(user != null ? user.getRealName() : "");
			}
			else if(viewHolder.getUsername() != null)
			{
				viewHolder.getUsername().setVisibility(View.GONE);
			}
			
			// Same badge rule as above, applied to the sender.
			if (user != null && user.getUserType() == 1)
			{
				viewHolder.getImageAuth().setVisibility(View.VISIBLE);
				if (user.getStatus() == 2)
				{
					viewHolder.getImageAuth().setBackgroundResource(R.drawable.recognise_s);
				}
				else
				{
					viewHolder.getImageAuth().setBackgroundResource(R.drawable.recognise_n);
				}
			}
			else
			{
				viewHolder.getImageAuth().setVisibility(View.GONE);
			}
		}
		// Opens a profile for whichever side wrote the message, using the record's dpNumber, or
		// the raw from id when the record is null. userType comes from the local store: 1 and 2
		// pick the doctor or patient screen, and any other value does nothing. The own-profile
		// screens open only when that resolved id equals the current user id.
		viewHolder.getHeader().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String userId =null; 
					if (addNumMessage.getFrom().equals(AppUtils.getInstance().getCurrentUser())){
						userId = self != null ? self.getDpNumber() : addNumMessage.getFrom();
					}else {
						userId = user != null ? user.getDpNumber() : addNumMessage.getFrom();
					}
					UserDaoImpl userDao = new UserDaoImpl();
					int userType = userDao.getUserType(userId);
					if (!userId.equals(AppUtils.getInstance().getCurrentUser()))
					{
						if (userType == 1)
						{
							Intent intent = IntentManager.createIntent(v.getContext(), FriendIntroduceActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("user_id", userId);
							intent.putExtras(bundle);
							v.getContext().startActivity(intent);
						}
						else if (userType == 2)
						{
							Intent intent = IntentManager.createIntent(v.getContext(), PatientIntroduceActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("user_id", userId);
							intent.putExtras(bundle);
							v.getContext().startActivity(intent);
						}
					}
					else
					{
						if (userType == 1)
						{
							Intent intent = IntentManager.createIntent(v.getContext(), DMineActivity.class);
							v.getContext().startActivity(intent);
						}
						else if (userType == 2)
						{
							Intent intent = IntentManager.createIntent(v.getContext(), PMineActivity.class);
							v.getContext().startActivity(intent);
						}
					}
				}
			});
		// The caller's isShow decides whether this row carries a time header, formatted by
		// DateUtils.getFriendlyDate12.
		if (isShow)
		{
			viewHolder.getCreateTimeLayout().setVisibility(View.VISIBLE);
			viewHolder.getCreateTime().setText(
					new StringBuilder(String.valueOf(DateUtils.getFriendlyDate12(addNumMessage.getTime()))).toString());
		}
		else
		{
			viewHolder.getCreateTimeLayout().setVisibility(View.GONE);
		}
		// Clears leftover drawables and text before the new spans are set. LinkMovementMethod is
		// what routes taps to the ClickableSpans added below.
		viewHolder.getContent().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		viewHolder.getContent().clearComposingText();
		viewHolder.getContent().setText("");
		viewHolder.getContent().setMovementMethod(LinkMovementMethod.getInstance());

		// Span order: expressions are converted first, then URL links, the whole-text span and
		// keyword links are laid on the same SpannableString, which each step mutates and returns.
		SpannableString spannableString = FaceConversionUtils.getInstace().getExpressionString( context,
				addNumMessage.getData(), false);
		spannableString = processUrl(spannableString);
		spannableString = processUnderline(spannableString);
		spannableString = processActivity(spannableString);
		viewHolder.getContent().setText(spannableString);

		// Delivery state is shown only on own messages: state 1 hides the spinner, state 2 shows
		// red failure text, and state 0 is still pending.
		if (addNumMessage.getFrom().equals(AppUtils.getInstance().getCurrentUser()))
		{
			final View progressView = viewHolder.getProgress();
			viewHolder.getSendFail().setTag(addNumMessage.getMessageId());
			final View sendFailView = viewHolder.getSendFail();
			sendFailView.setTag(addNumMessage.getMessageId());
			if (addNumMessage.getState() == 1)
			{
				progressView.setVisibility(View.INVISIBLE);
			}

			if (addNumMessage.getState() == 2)
			{
				progressView.setVisibility(View.INVISIBLE);
				viewHolder.getSendFail().setText("发送失败");
				viewHolder.getSendFail().setTextColor(Color.RED);
			}

			if (addNumMessage.getState() == 0)
			{
				if (addNumMessage != null)
				{
					if (addNumMessage.getState() == 0)
					{
						// Elapsed milliseconds since the message time. The timeout check runs only
						// while the row is drawn, so a pending message past TIME_OUT is marked
						// failed in the database the next time it is rendered; otherwise the
						// spinner stays visible.
						long timePass = System.currentTimeMillis() - addNumMessage.getTime();
						if (timePass >= TIME_OUT)
						{
							MessageDaoImpl messageDao = new MessageDaoImpl();
							messageDao.markAsFailedMsg(addNumMessage.getMessageId());
							progressView.setVisibility(View.INVISIBLE);
							viewHolder.getSendFail().setText("发送失败");
							viewHolder.getSendFail().setTextColor(Color.RED);
						}
						else
						{
							progressView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}

		// Tapping the text opens AddNumSelectActivity with the whole message as an extra. The cast
		// needs context to be an Activity, and the result arrives in that activity's
		// onActivityResult under request code 1111.
		viewHolder.getContent().setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = IntentManager.createIntent(context, AddNumSelectActivity.class);
						intent.putExtra("addNumMessage", addNumMessage);
						// getClass() here returns the anonymous listener's class, so the log tag
						// is that inner class name.
						LogUtil.i(getClass().getName(), "addNumMessage.toString():" + addNumMessage.toString());
						((Activity) context).startActivityForResult(intent, 1111);
					}
				});
		viewHolder.getContent().setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(final View view)
			{
				// A new popup is built on every long press and stored in mPopupWindow so the
				// button listeners below can dismiss it.
				mPopupWindow = new CustomPopupWindow(
						context, R.layout.textmessage_popupwindow);
				int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
				// Two-thirds of the screen by integer division: a 1000 px screen gives 1000 - 333
				// = 667 px.
				mPopupWindow.setWidth(screenWidth - screenWidth / 3);
				int popupWidth = mPopupWindow.getWidth();
				// Centers the popup. For example, a 1080 px screen and a 720 px popup give (1080 -
				// 720) / 2 = 180.
				final int xoff = (screenWidth - popupWidth) / 2;
				// Passed negated, this lifts the popup above the anchor: a 200 px popup over a 100
				// px view gives an offset of -250.
				final int yoff= mPopupWindow.getHeight()+view.getHeight()/2;
				mPopupWindow.showAsDropDown(view,xoff,-yoff);
				View mView = mPopupWindow.getView();
				Button btn_add = (Button) mView.findViewById(R.id.button_add);
				btn_add.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Sends the raw message text, not the span-processed text, to
						// ExpressionGroupPicker with group "0". The popup is dismissed after the
						// activity starts, and a dismiss failure is only printed.
						Intent intent = IntentManager.createIntent(context, ExpressionGroupPicker.class);
						intent.putExtra("expression", addNumMessage.getData());
						intent.putExtra("group", "0");
						context.startActivity(intent);
						try
						{
							mPopupWindow.dismiss();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

					}
				});
				Button copy = (Button) mView.findViewById(R.id.botton_text_copy);
				copy.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Copies the raw message data through the android.text ClipboardManager,
						// then confirms with a long toast.
						ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
						clip.setText(addNumMessage.getData()); 
						try
						{
							mPopupWindow.dismiss();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();
					}
				});
				Button forword = (Button) mView.findViewById(R.id.button_forword);
				forword.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{

						try
						{
							// Here the popup is dismissed before the picker starts, and only the
							// message id is passed along.
							mPopupWindow.dismiss();
						}
						catch (Exception e)
						{
							e.printStackTrace();

						}
						Intent intent = IntentManager.createIntent(context, SingleUserPickerActivity.class);
						intent.putExtra("messageid", addNumMessage.getMessageId());
						context.startActivity(intent);
					}
				});

				// Returning true consumes the long press, so the click listener does not fire
				// on release.
				return true;
			}
		});

		return view;
	}
	
	/**
	 * Holds the most recent popup for this entity; each long press replaces it.
	 */
	private CustomPopupWindow mPopupWindow; 

	@Override
	protected View inflateView(Context context)
	{
		View resultView = null;
		// Own messages use the right-hand layout, others the left. Inflating with a null parent
		// means the layout root's XML layout parameters are not applied against any parent.
		if (addNumMessage.getFrom().equals(AppUtils.getInstance().getCurrentUser()))
		{
			resultView = LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_right, null);
		}
		else
		{
			resultView = LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_left, null);
		}
		return resultView;
	}
	
	
	
	public SpannableString processUrl(SpannableString text) {
		// Links each URL-like run. A match needs the scheme http, https or ftp, then either a host
		// ending in a 2 to 6 letter suffix or four dot-separated groups of 1 to 3 digits. It may
		// add :port groups of up to 4 digits and a path whose characters lie in the range '/' to
		// '~' or are &, %, . or -, so a match ends at the first space.
		Pattern urlPattern  = Pattern.compile("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?") ;
		Matcher matcher = urlPattern.matcher(text);
		while(matcher.find()) {
			String url = matcher.group();
			ClickableSpan clickableSpan = new ClickableUrlSpan(url);
			text.setSpan(clickableSpan, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return text;
	}
	
	public SpannableString processUnderline(SpannableString text) {
		// Covers the whole text with a ClickableSpan whose onClick does nothing; ClickableSpan's
		// default drawing underlines it in the link colour, which is its visible effect.
		ClickableSpan clickableSpan = new ClickableSpan() {		
			@Override
			public void onClick(View widget) {				
			}
		};
		text.setSpan(clickableSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return text;
	}
	
	public SpannableString processActivity(SpannableString text) {
		// Skipping an empty key set avoids compiling an empty pattern, which would match at every
		// position.
		if (ActivityKeyMap.getInstance().getAllKeys().isEmpty()) {
			return text;
		}
		String str = text.toString();
		// The key set iterates longest first, and regex alternation takes the first branch that
		// matches. So with keys "check" and "checkup", the pattern "checkup|check" links all of
		// "checkup".
		String regex = StringUtils.join(ActivityKeyMap.getInstance().getAllKeys(),"|");
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		while(m.find()) {
			String keyword = m.group();
			// Looks up the action for the exact matched text and wraps it in a
			// ClickableActivitySpan over the match.
			String act = ActivityKeyMap.getInstance().getAction(keyword);
			ClickableActivitySpan clickableSpan = new ClickableActivitySpan(act);
			text.setSpan(clickableSpan, m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return text;
	}
	
	@Override
	public Message getMessage()
	{
		// Returns the same AddNumMessage the constructor received.
		return addNumMessage;
	}

}
