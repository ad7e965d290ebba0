/*
 * Public-field holder that caches the widgets of one chat row; isComMsg starts as true, and the
 * other fields stay null until assigned.
 */
package net.eltatra.doctor.entity;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.eltatra.doctor.widget.AsyncImageView;

public class ChatViewHolder {
    public boolean isComMsg = true;

    public AsyncImageView imgUserHeader;
    public TextView tvUserName;
    public TextView tvContent;
    public TextView tvSendTime;// 发送时间
    public TextView tvTime;// 语音或是视频的时长
    public ProgressBar mcProgressBar;
    public ImageView mc_sendfail;

}
