package net.eltatra.doctor.session.action;

import android.content.Intent;
import android.net.Uri;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

import net.eltatra.doctor.R;

import uikit.session.action.BaseAction;

/** Picks a file (of the action's kind) from the device and sends it. */
public class FileAction extends BaseAction {

    private static final int PICK = 1;

    private final String mimeType;

    public FileAction() {
        this(R.drawable.chat_tool_send_file, R.string.input_panel_file, "*/*");
    }

    protected FileAction(int iconResId, int titleId, String mimeType) {
        super(iconResId, titleId);
        this.mimeType = mimeType;
    }

    @Override
    public void onClick() {
        getActivity().startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(mimeType), makeRequestCode(PICK));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = data.getData();
        if (requestCode == PICK && uri != null) {
            sendMessage(createMessage(new File(uri.getPath())));
        }
    }

    /** The message that carries the picked file (the picture and video actions send their own kinds). */
    protected IMMessage createMessage(File file) {
        return MessageBuilder.createFileMessage(getAccount(), getSessionType(), file, file.getName());
    }
}
