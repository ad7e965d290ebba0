/*
 * Builds the chat-list row for an image message. The constructor resolves the sender's user record
 * and the current user's own record. getConvertView inflates a left or right bubble and fills in
 * the avatar, sender name, verification badge and time. It shows the picture as an ImageSpan
 * inside the content TextView: a scaled placeholder first, then a square thumbnail once the image
 * loader delivers it. Tapping the avatar opens a profile screen, tapping the picture opens the
 * image viewer, and a long press opens a forward/save menu. For the user's own messages it also
 * reflects the send state, marking pending messages that have timed out as failed in the database.
 */
package net.eltatra.doctor.entity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.io.OutputStream;

import net.eltatra.d2p.doctor.beans.ImageMessage;
import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.friend.FriendIntroduceActivity;
import net.eltatra.doctor.activity.friend.PatientIntroduceActivity;
import net.eltatra.doctor.activity.message.GroupMessageChatActivity;
import net.eltatra.doctor.activity.message.MessageChatActivity;
import net.eltatra.doctor.activity.picker.SingleUserPickerActivity;
import net.eltatra.doctor.activity.settings.DMineActivity;
import net.eltatra.doctor.activity.settings.PMineActivity;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.MessageDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.dialog.MenuDialog;
import net.eltatra.doctor.dialog.MenuDialogItem;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.BitmapUtils;
import net.eltatra.doctor.utils.DateUtils;
import net.eltatra.doctor.utils.DimensionUtils;
import net.eltatra.doctor.utils.FileUtils;
import net.eltatra.doctor.utils.ImageLoaderUtils;
import net.eltatra.doctor.widget.SingleViewpagerActivity;

public class ImageMessageEntity extends MessageEntity {

	/*---------------------------------------消息实体内容-----------------------------------------*/
	ImageMessage imageMessage;
	/**
	 * Sender's record. It stays null when neither the local friend table nor the server lookup
	 * returns it, and every later use checks for null or catches the resulting exception.
	 */
	User user = null;
	/**
	 * Current user's record, read only from the local friend table with no server fallback, so it
	 * can be null. The avatar click handler then does nothing for own messages.
	 */
	User self = null;

	/**
	 * The message must really be an ImageMessage, because the cast below throws otherwise. Lookups
	 * run on whichever thread constructs the entity, including the server call on a local miss.
	 */
	public ImageMessageEntity(Message message) {
		super(message);
		this.imageMessage = (ImageMessage) message;
		user = new UserDaoImpl().getFriendById(message.getFrom());
		if (user == null) {
			try {
				// Reached only when the local friend table has no entry. A user returned by the
				// server is inserted into the friend table, so later entities for the same sender
				// hit the local copy. Any exception is printed and leaves user null.
				user = ConnectionManager.getInstance().getConnection()
						.getUserProvider()
						.getUserInfo(message.getFrom());
				if (user != null) {
					new UserDaoImpl().insertFriend(user);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		self = new UserDaoImpl().getFriendById(AppUtils.getInstance()
				.getCurrentUser());
	}

	
	@Override
	protected View inflateView(Context context) {
		// Messages whose sender id equals the current user id use the right-hand layout, and all
		// others use the left-hand one. Both are inflated without a parent, so root layout params
		// are not applied.
		if (imageMessage.getFrom().equals(
				AppUtils.getInstance().getCurrentUser())) {
			// chatting_item_msg_text_right
			return LayoutInflater.from(context).inflate(
					R.layout.chatting_item_msg_text_right, null);
		} else {
			// chatting_item_msg_text_left
			return LayoutInflater.from(context).inflate(
					R.layout.chatting_item_msg_text_left, null);
		}
	}

	@Override
	public View getConvertView(final Context context, View convertView,
			ViewGroup root, boolean isShow) {
		// Each call inflates a new view and binds a new ViewHolder, stored as the view's tag.
		View view = inflateView(context);
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.setUsername((TextView) view
				.findViewById(R.id.mc_tv_username));
		viewHolder.setContent((TextView) view
				.findViewById(R.id.mc_tv_chatcontent));
		view.setTag(viewHolder);
		// The content TextView hosts the picture as a span, so its text and compound drawables are
		// cleared before the placeholder span is set.
		viewHolder.getContent().setText("");
		viewHolder.setHeader((ImageView) view.findViewById(R.id.mc_iv_userhead));
		viewHolder.setCreateTime((TextView) view.findViewById(R.id.mc_tv_sendtime));
		viewHolder.getContent().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		viewHolder.setProgress((ProgressBar) view.findViewById(R.id.mc_progressbar));
		viewHolder.setSendFail((TextView) view.findViewById(R.id.mc_sendfail));
		viewHolder.setImageAuth((ImageView) view.findViewById(R.id.user_recognise));
		viewHolder.setCreateTimeLayout((LinearLayout) view.findViewById(R.id.mc_tv_sendtime_layout));
		// Own-message branch: the avatar and badge come from self, and the sender name is hidden
		// when self has no header.
		if (imageMessage.getFrom().equals(
				AppUtils.getInstance().getCurrentUser())) {
			
			try {
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(R.drawable.head),
						viewHolder.getHeader(),
						ImageLoaderUtils.getDefaultDisplayOptions());
			} catch (OutOfMemoryError e1) {
				e1.printStackTrace();
			}

			// The default head is displayed first and then replaced by self's header URI when it
			// is non-empty. Otherwise only the default head is shown.
			if (self != null && self.getHeader() != null
					&& self.getHeader().length() > 0) {
				try {
					ImageLoader.getInstance().displayImage(
							ImageLoaderUtils.getAcceptableUri(R.drawable.head),
							viewHolder.getHeader(),
							ImageLoaderUtils.getDefaultDisplayOptions());
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(self.getHeader()),
						viewHolder.getHeader(),
						ImageLoaderUtils.getDefaultDisplayOptions());
			} else {
				try {
					ImageLoader.getInstance().displayImage(
							ImageLoaderUtils.getAcceptableUri(R.drawable.head),
							viewHolder.getHeader(),
							ImageLoaderUtils.getDefaultDisplayOptions());
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				viewHolder.getUsername().setVisibility(View.GONE);
			}
			// The badge is visible only for userType 1. Status 2 selects recognise_s and any other
			// status selects recognise_n. For example, userType 1 with status 0 gives a visible
			// badge with recognise_n, and userType 2 hides it.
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
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(R.drawable.head),
						viewHolder.getHeader(),
						ImageLoaderUtils.getDefaultDisplayOptions());
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			if (user != null && user.getHeader() != null
					&& user.getHeader().length() > 0) {
				ImageLoader.getInstance().displayImage(
						ImageLoaderUtils.getAcceptableUri(user.getHeader()),
						viewHolder.getHeader(),
						ImageLoaderUtils.getDefaultDisplayOptions());
			} else {
				try {
					ImageLoader.getInstance().displayImage(
							ImageLoaderUtils.getAcceptableUri(R.drawable.head),
							viewHolder.getHeader(),
							ImageLoaderUtils.getDefaultDisplayOptions());
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
			// The sender name appears only in group chats, where the group id is non-null. A null
			// user throws inside the try, and the exception is swallowed, leaving the name text as
			// inflated.
			if (imageMessage.getGroupId() != null) {
				viewHolder.getUsername().setVisibility(View.VISIBLE);
				try {
					viewHolder.getUsername().setText(
							user.getRealName());
				} catch (NullPointerException e) {
				}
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
		// Opens a profile for whoever sent the message: self for own messages, otherwise the
		// sender. It returns early when that record is null.
		viewHolder.getHeader().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String userId = "";
				if (imageMessage.getFrom().equals(
						AppUtils.getInstance().getCurrentUser())) {
					if (self == null) {
						return;
					}
					userId = self.getDpNumber();
				} else {
					if (user == null) {
						return;
					}
					userId = user.getDpNumber();
				}
				UserDaoImpl userDao = new UserDaoImpl();
				// The type is looked up again in the DAO by dpNumber. Only 1 and 2 start a screen,
				// and any other value makes the click do nothing.
				int userType = userDao.getUserType(userId);
				// The current user's own id goes to the DMine or PMine settings screen. Anyone
				// else goes to the FriendIntroduce or PatientIntroduce screen, with the id passed
				// under the "user_id" extra.
				if (userId.equals(AppUtils.getInstance().getCurrentUser())) {
					if (userType == 1) {
						Intent i = IntentManager.createIntent(v.getContext(),
								DMineActivity.class);
						v.getContext().startActivity(i);
					} else if (userType == 2) {
						Intent i = IntentManager.createIntent(v.getContext(),
								PMineActivity.class);
						v.getContext().startActivity(i);
					}
				} else {
					if (userType == 1) {
						Intent i = IntentManager.createIntent(v.getContext(),
								FriendIntroduceActivity.class);
						Bundle extras = new Bundle();
						extras.putString("user_id", userId);
						i.putExtras(extras);
						v.getContext().startActivity(i);
					} else if (userType == 2) {
						Intent i = IntentManager.createIntent(v.getContext(),
								PatientIntroduceActivity.class);
						Bundle extras = new Bundle();
						extras.putString("user_id", userId);
						i.putExtras(extras);
						v.getContext().startActivity(i);
					}
				}

			}
		});
		// isShow decides whether the time row is shown. When it is, the message time is formatted
		// by getFriendlyDate12.
		if (isShow) {
			viewHolder.getCreateTimeLayout().setVisibility(View.VISIBLE);
			viewHolder.getCreateTime().setText(
					"" + DateUtils.getFriendlyDate12(imageMessage
							.getTime()));
		} else {
			viewHolder.getCreateTimeLayout().setVisibility(View.GONE);
		}
		// Show a placeholder image first, then replace it with a square thumbnail once loaded
		try{
		Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.defaultimg);
		// w is 100 dp converted to pixels. Both the placeholder and the loaded thumbnail are sized
		// w by w.
		final int w = DimensionUtils.convertDipToPixels(context.getResources(), 100);
		Bitmap defaultBitmap = BitmapUtils.zoomBitmap(srcBitmap, w, w);
		// srcBitmap is recycled right after zoomBitmap, and nothing later reads it.
		srcBitmap.recycle();

		ImageSpan span = new ImageSpan(context, defaultBitmap);
		// The span covers all four characters of "pics", so the TextView draws the image instead
		// of the text. spanStr is final because the load listeners set their spans on this same
		// object and call setText again.
		final SpannableString spanStr = new SpannableString("pics");
		final TextView contentView = viewHolder.getContent();
		spanStr.setSpan(span, 0, spanStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The load is requested with the small-picture URI from getSmallPic. A null bitmap in the
		// callback triggers a second load of the full image further down.
		ImageLoader
				.getInstance()
				.loadImage(
						ImageLoaderUtils.getSmallPic(imageMessage
								.getData()),
						ImageLoaderUtils.getDefaultDisplayOptions(),
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									try {
										Bitmap scaledBitmap = null;
										// The shorter side is scaled to w and the longer side
										// keeps the aspect ratio. With w = 200, a 400x300 image
										// takes the else branch and becomes 266x200, and a 300x600
										// image becomes 200x400.
										if (loadedImage.getHeight() > loadedImage.getWidth()) {
											 scaledBitmap = BitmapUtils
													.zoomBitmap(loadedImage,
															w,
															(int) (loadedImage
																	.getHeight() * 1.0 / ((loadedImage
																	.getWidth() * 1.0) / (w))));

										} else {
											 scaledBitmap = BitmapUtils
													.zoomBitmap(loadedImage,(int) (loadedImage
															.getWidth() * 1.0 / ((loadedImage
															.getHeight() * 1.0) / (w))), w);
										}

										Bitmap bitmap = null;
										// The scaled image is then cropped from its top-left
										// corner to a square the length of the shorter side. In
										// the examples above, 266x200 and 200x400 both become
										// 200x200.
										if (scaledBitmap.getWidth() > scaledBitmap.getHeight()) {
											bitmap = Bitmap.createBitmap(scaledBitmap, 0,0,scaledBitmap.getHeight(),scaledBitmap.getHeight());
										} else {
											bitmap = Bitmap.createBitmap(scaledBitmap,0,0,scaledBitmap.getWidth(),scaledBitmap.getWidth());
										}
										ImageSpan newspan = new ImageSpan(
												context, bitmap);
										spanStr.setSpan(newspan, 0,
												spanStr.length(),
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										contentView.setText(spanStr);
									} catch (Exception e) {
										// Exceptions and OutOfMemoryError are printed, and the
										// placeholder stays visible.
										e.printStackTrace();
									}catch(OutOfMemoryError e){
										e.printStackTrace();
									}

								}else {
									// Fallback when the small picture gives no bitmap: the full
									// image is loaded from getAcceptableUri(data) instead.
									try {
										ImageLoader
										.getInstance()
										.loadImage(
												ImageLoaderUtils.getAcceptableUri(imageMessage.getData()),
												ImageLoaderUtils.getDefaultDisplayOptions(),
												new SimpleImageLoadingListener() {

													@Override
													public void onLoadingComplete(String imageUri,
															View view, Bitmap loadedImage) {
														try {
															if (loadedImage != null) {
																// len is the shorter side. The top-left len by len
																// square is cut out and zoomed to a fixed 150x150
																// pixels, not w. For example, 800x600 is cropped to
																// 600x600 and then scaled to 150x150.
																int len;
																if (loadedImage
																		.getWidth() > loadedImage.getHeight()) {
																	len = loadedImage.getHeight();
																} else {
																	len = loadedImage.getWidth();
																}
																Bitmap bitmap = Bitmap
																		.createBitmap(
																				loadedImage,
																				0,
																				0,
																				len,
																				len);
																bitmap = BitmapUtils
																		.zoomBitmap(
																				bitmap,
																				150, 150);
																ImageSpan newspan = new ImageSpan(
																		context, bitmap);
																spanStr.removeSpan(newspan);
																spanStr.setSpan(newspan, 0,
																		spanStr.length(),
																		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
																contentView.setText(spanStr);
															}
														} catch (Exception e) {
															e.printStackTrace();
														}

													}
												});
									} catch (Exception e) {
										e.printStackTrace();
									} catch (OutOfMemoryError e) {
										e.printStackTrace();
									}
								}

							}
						});

		// Sets the text with the placeholder span. Each successful listener later sets its own
		// span on spanStr and calls setText again.
		viewHolder.getContent().setText(spanStr);
		} catch(Exception e){
			e.printStackTrace();
		}
		// Opens SingleViewpagerActivity with this image's path under "path". If the hosting chat
		// activity returns a non-empty list from getAllImagePath, that list goes under "path" and
		// this image under "current".
		viewHolder.getContent().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = IntentManager.createIntent(v.getContext(),
						SingleViewpagerActivity.class);
				String paths = null;
				if (v.getContext() != null
						&& v.getContext() instanceof MessageChatActivity) {
					paths = ((MessageChatActivity) v.getContext())
							.getAllImagePath();
				}
				if (v.getContext() != null
						&& v.getContext() instanceof GroupMessageChatActivity) {
					paths = ((GroupMessageChatActivity) v.getContext())
							.getAllImagePath();
				}
				if (paths == null || paths.equals("")) {
					intent.putExtra("path", imageMessage
							.getData());
				} else {
					intent.putExtra("path", paths);
					intent.putExtra("current", imageMessage
							.getData());
				}
				// The context is cast to Activity for the zoom-in transition, so it must be an
				// Activity.
				v.getContext().startActivity(intent);
				((Activity) v.getContext()).overridePendingTransition(
						R.anim.zoomin, 0);
			}
		});

		// Send-state display applies only to the current user's own messages. The message id is
		// stored as the tag of the send-fail view.
		if (imageMessage.getFrom().equals(
				AppUtils.getInstance().getCurrentUser())) {
			View progressView = viewHolder.getProgress();
			
			viewHolder.getSendFail().setTag(
					imageMessage.getMessageId());
			View sendFailView = viewHolder.getSendFail();
			sendFailView.setTag(imageMessage.getMessageId());

			// State 1 hides the progress bar. State 2 hides it and shows the failure text in red.
			if (imageMessage.getState() == 1) {
				progressView.setVisibility(View.INVISIBLE);
			}
			if (imageMessage.getState() == 2) {
				progressView.setVisibility(View.INVISIBLE);
				viewHolder.getSendFail().setText("发送失败");
				viewHolder.getSendFail().setTextColor(Color.RED);
			}
			if (imageMessage.getState() == 0) {
				if (imageMessage != null
						&& imageMessage.getState() == 0) {
					long now = System.currentTimeMillis();
					// State 0 (pending): once the message's age (current time minus its time
					// stamp) reaches TIME_OUT, the message is marked failed in the database and
					// shown as failed. Until then, the progress bar stays visible.
					if (now - imageMessage.getTime() >= TIME_OUT) {
						MessageDaoImpl messageDao = new MessageDaoImpl();
						messageDao.markAsFailedMsg(imageMessage
								.getMessageId());
						progressView.setVisibility(View.INVISIBLE);
						viewHolder.getSendFail().setText("发送失败");
						viewHolder.getSendFail().setTextColor(Color.RED);
					} else {
						progressView.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		// The menu is built per row and shown on a long press of the content view. It has two
		// items, forward and save.
		final MenuDialog dialog = new MenuDialog(context, "选择操作");
		MenuDialogItem transmit = new MenuDialogItem("转发消息",
				new MenuDialogItem.OnMenuClickListener() {

					@Override
					public void handleClick() {
						// Forwarding passes only the message id, under "messageid", to the
						// single-user picker.
						Intent intent = IntentManager.createIntent(context,
								SingleUserPickerActivity.class);
						intent.putExtra("messageid",
								imageMessage.getMessageId());
						context.startActivity(intent);
					}
				});
		dialog.addMenuItem(transmit);

		MenuDialogItem save = new MenuDialogItem("保存到相册",
				new MenuDialogItem.OnMenuClickListener() {

					@Override
					public void handleClick() {
						OutputStream outputStream = null; 
						ContentValues values = new ContentValues(3); 
						values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imageMessage.getTime()); 
						values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "用户"+imageMessage.getFrom()+"贴心医生头像"); 
						values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
						// The MediaStore row is inserted before the image is fetched. Its display
						// name is the message time and its MIME type is JPEG.
						Uri url = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						try{
							// The full image is loaded synchronously through the image loader and
							// written to the row's stream as JPEG at quality 80.
							Bitmap mBitmap = ImageLoader.getInstance()
								.loadImageSync(ImageLoaderUtils.getAcceptableUri(imageMessage
								.getData()));
							outputStream = context.getContentResolver().openOutputStream(url);
							mBitmap.compress(Bitmap.CompressFormat.JPEG, 80,outputStream);
							Toast.makeText(context, "保存到图库", 2).show();
						} catch(Exception e){
							// On failure the stream is closed and nulled, and the inserted row is
							// deleted so no empty gallery entry remains.
							if (outputStream != null) {
								try {
									outputStream.close();
								} catch (IOException ignored) {
								}
								outputStream = null;
							}
							if (url != null) {
								context.getContentResolver().delete(url, null, null);
							}
							Toast.makeText(context, "保存失败", 2).show();
						} finally{
							// After the failure path the stream is null, so only a successful save
							// is flushed, closed and announced to the media scanner through
							// reloadMedia.
							if (outputStream != null) {
								try {
									outputStream.flush();
									outputStream.close();
									FileUtils.reloadMedia(FileUtils.convertUriToFile(url, context), context, "image/jpeg");
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
		dialog.addMenuItem(save);
		viewHolder.getContent().setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				dialog.show();
				// Returning true consumes the long press, so no click also fires.
				return true;
			}
		});

		return view;
	}

	@Override
	public Message getMessage() {
		return imageMessage;
	}

}
