/*
 * Opens the system picker for the action's MIME type and turns the returned Uri into a File. It
 * then hands the File to createMessage, which the picture and video actions override. A content
 * Uri is first copied into the app cache under its display name, while any other Uri is used by
 * its path as it stands. The request code goes through makeRequestCode on the way out and is
 * matched against PICK on return.
 */
package net.eltatra.doctor.session.action;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.eltatra.doctor.R;

import uikit.session.action.BaseAction;

/** Picks a file (of the action's kind) from the device and sends it. */
public class FileAction extends BaseAction {

    /**
     * This is the request code for the picker. It passes through makeRequestCode before the picker
     * starts.
     */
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
        // Any other request code, or a result with no Uri, sends nothing.
        if (requestCode == PICK && uri != null) {
            // For a file Uri the path is the file itself, and the content case below replaces it.
            File file = new File(uri.getPath());
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                // A picker's document has no path of its own: it is copied into the cache under its name.
                file = new File(getActivity().getCacheDir(), new File(displayName(uri)).getName());
                // Keeping only the last name part of the display name keeps the copy inside the
                // cache folder. A cached file of the same name is overwritten.
                try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // The copy runs in 8192-byte blocks until read returns 0 or less. For example,
                    // a 20,000-byte file takes reads of 8192, 8192 and 3616 bytes.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed copy sends nothing. Try-with-resources closes both streams either
                    // way.
                    return;
                }
            }
            sendMessage(createMessage(file));
        }
    }

    private String displayName(Uri uri) {
        try (Cursor cursor = getActivity().getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // Falls back to the Uri's last path segment when the query gives no cursor, no row or
            // a null name.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        }
        return uri.getLastPathSegment();
    }

    /** The message that carries the picked file (the picture and video actions send their own kinds). */
    protected IMMessage createMessage(File file) {
        return MessageBuilder.createFileMessage(getAccount(), getSessionType(), file, file.getName());
    }
}
