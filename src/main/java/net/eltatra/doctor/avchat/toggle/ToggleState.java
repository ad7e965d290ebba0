package net.eltatra.doctor.avchat.toggle;

/**
 * 视频聊天窗口状态
 *
 */
public enum ToggleState {

    /**
     *禁用，"开启视频"按钮不可用
     */
    DISABLE,

    /**
     * 关闭，"关闭视频"按钮被按下
     */
    OFF,

    /**
     * 开启，"开启视频"按钮被按下
     */
    ON
}
