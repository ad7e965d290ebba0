/*
 * Shows chat groups as rows with the group name and a header image. The image is read from a cache
 * file in the image directory named by a digest of the group id. When that file is missing, the
 * group's members are read from the database and a NewGroupHeaderTask runs in the background with
 * the file as its target, setting the image when it finishes.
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

import net.eltatra.d2p.doctor.beans.ChatGroup;
import net.eltatra.doctor.R;
import net.eltatra.doctor.dao.impl.GroupMemberDaoImpl;
import net.eltatra.doctor.manager.DirectoryManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.NewGroupHeaderTask;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.StringUtils;
import net.eltatra.doctor.widget.AsyncImageView;

public class SingleGroupPickerAdapter extends BaseAdapter {
	List<ChatGroup> groups = new ArrayList<ChatGroup>();
	Context context;

	public SingleGroupPickerAdapter(Context context, List<ChatGroup> groups) {
		this.context = context;
		this.groups = groups;
	}

	public int getCount() {
		return groups.size();
	}

	public Object getItem(int position) {
		return groups.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ChatGroup group = groups.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_single_user_picker_recent_chatting, null);
		}

		TextView tvGroupName = (TextView) convertView
				.findViewById(R.id.recent_chatting_user_username);
		// Any exception while finding or building the header is printed and ignored, so the group
		// name below is still set.
		try {
			final AsyncImageView imageView = (AsyncImageView) convertView.findViewById(R.id.recent_chatting_user_header);
			final String groupId = group.getGroupId();
			// The tag marks which group this image view currently shows; the task callback
			// compares it before setting the result.
			imageView.setTag(groupId);
			File f = new File(DirectoryManager.getDirectory(DirectoryManager.DIR.IMAGE), StringUtils.digest(group.getGroupId()));
				// An existing file is used as is and no task is started for it.
				if (f.exists()) {
					try {
						String header=f.getAbsolutePath();
						if(header!=null){
							imageView.setImagePath(header);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				} else {
					// no cached header yet: build one from the group members
					GroupMemberDaoImpl memberDao = new GroupMemberDaoImpl();
					List<String> members = memberDao.getGroupMember(group.getGroupId());
					// The task builds the header into f from the member list. When it finishes,
					// the returned path is set on the view captured here, unless that row has
					// been recycled for another group by then.
					NewGroupHeaderTask task = new NewGroupHeaderTask(f);
					task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<String>() {
						@Override
						public void handle(String result) {
							if (groupId.equals(imageView.getTag())) {
								imageView.setImagePath(result);
							}
						}
					});
					// The member ids are passed to the task as its varargs parameters.
					AsyncTaskUtils.execute(task, members.toArray(new String[] {}));
				}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Set outside the try, so a failure in the header work still leaves this row showing its
		// own group name.
		tvGroupName.setText(group.getGroupName());

		return convertView;
	}
}
