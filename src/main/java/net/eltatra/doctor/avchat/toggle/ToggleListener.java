package net.eltatra.doctor.avchat.toggle;

import android.view.View;

/**
 * 视频聊天状态按钮监听
 */
public interface ToggleListener {

    /**
     * 当"视频关闭"按钮按下时触发
     *
     * @param button
     */
    void toggleOff(View button);

    /**
     * 当"视频开启"按钮按下时触发
     *
     * @param button
     */
    void toggleOn(View button);

    /**
     * 当"视频禁用"按钮按下时触发
     *
     * @param button
     */
    void toggleDisable(View button);
}
