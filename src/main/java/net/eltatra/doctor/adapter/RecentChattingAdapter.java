/*
 * Shows recent chat sessions as rows with an icon and a name, reusing recycled rows. A group chat
 * takes its picture from a cached file named by the digest of the target id. If that file is
 * missing, the picture comes from NewGroupHeaderTask, built from the group's member ids. Each row
 * is tagged with the session it shows, so a late task result can be matched to the row.
 */
package net.eltatra.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.dao.impl.GroupMemberDaoImpl;
import net.eltatra.doctor.entity.Session;
import net.eltatra.doctor.entity.SessionType;
import net.eltatra.doctor.manager.DirectoryManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.NewGroupHeaderTask;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.StringUtils;
import net.eltatra.doctor.widget.AsyncImageView;

public class RecentChattingAdapter extends BaseAdapter {

    List<Session> sessions = new ArrayList<Session>();
    Context context = null;

    public RecentChattingAdapter(List<Session> sessions, Context context) {
	this.sessions = sessions;
	this.context = context;
    }

    @Override
    public int getCount() {
	return sessions.size();
    }

    @Override
    public Object getItem(int position) {
	return sessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Session session = sessions.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_single_user_picker_recent_chatting, null);
        }
        final AsyncImageView userHeader = (AsyncImageView) convertView.findViewById(R.id.recent_chatting_user_header);
        final View row = convertView;
        // The tag is set before any task starts, so the callback below can tell whether this row
        // still shows the same session.
        row.setTag(session);
        

        if (sessions.get(position).getSessionType() == SessionType.GROUP_CHAT) {
			File f = new File(DirectoryManager.getDirectory(DirectoryManager.DIR.IMAGE), StringUtils.digest(session.getTargetId()));

			if (f.exists()) {
				try {
		    		String header = f.getAbsolutePath();
		    		if (header != null) {
		    			userHeader.setImagePath(header);
					}
                    
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
			} else {
				List<String> members = new GroupMemberDaoImpl().getGroupMember(sessions.get(position).getTargetId());
				NewGroupHeaderTask n = new NewGroupHeaderTask(f);
				n.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<String>() {

					@Override
					public void handle(String result) {
						// Identity check: if the row was recycled for another session while the
						// task ran, its tag differs and the result is dropped.
						if (row.getTag() == session) {
							userHeader.setImagePath(result);
						}
					}
				});
				AsyncTaskUtils.execute(n, members.toArray(new String[0]));
			}
        } else {
            // Every session type other than GROUP_CHAT uses the session's icon path directly, with
            // no cached file.
            userHeader.setImagePath(session.getIcon());
        }
        TextView username = (TextView) convertView.findViewById(R.id.recent_chatting_user_username);
        username.setText(session.getSessionName());
        return convertView;
    }
}
