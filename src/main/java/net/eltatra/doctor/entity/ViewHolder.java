/*
 * Holds the views of one message row, so the code that fills a reused row can reach them without
 * finding each view again. It keeps no state beyond these references and does no work of its own.
 * Each field stays null until its setter is called.
 */
package net.eltatra.doctor.entity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The views of one row of the older chats' message list, as a MessageEntity finds them. */
public class ViewHolder {

	/**
	 * These are text views of the row. Code that reads a holder must have set the ones it uses,
	 * because an unset one is null.
	 */
	private TextView username, content, createTime, sendFail, contentLength;
	/**
	 * These are the image views of the row, including two frames named for the user's side and the
	 * friend's side.
	 */
	private ImageView header, imageAuth, frameUser, frameFriend;
	private ProgressBar progress;
	private LinearLayout createTimeLayout;

	/**
	 * The accessors do no checks. A setter replaces the stored view, and a getter returns whatever
	 * was last set, or null.
	 */
	public TextView getUsername() { return username; }
	public void setUsername(TextView username) { this.username = username; }
	public TextView getContent() { return content; }
	public void setContent(TextView content) { this.content = content; }
	public TextView getCreateTime() { return createTime; }
	public void setCreateTime(TextView createTime) { this.createTime = createTime; }
	public TextView getSendFail() { return sendFail; }
	public void setSendFail(TextView sendFail) { this.sendFail = sendFail; }
	public TextView getContentLength() { return contentLength; }
	public void setContentLength(TextView contentLength) { this.contentLength = contentLength; }
	public ImageView getHeader() { return header; }
	public void setHeader(ImageView header) { this.header = header; }
	public ImageView getImageAuth() { return imageAuth; }
	public void setImageAuth(ImageView imageAuth) { this.imageAuth = imageAuth; }
	public ImageView getFrameUser() { return frameUser; }
	public void setFrameUser(ImageView frameUser) { this.frameUser = frameUser; }
	public ImageView getFrameFriend() { return frameFriend; }
	public void setFrameFriend(ImageView frameFriend) { this.frameFriend = frameFriend; }
	public ProgressBar getProgress() { return progress; }
	public void setProgress(ProgressBar progress) { this.progress = progress; }
	public LinearLayout getCreateTimeLayout() { return createTimeLayout; }
	public void setCreateTimeLayout(LinearLayout createTimeLayout) { this.createTimeLayout = createTimeLayout; }
}
