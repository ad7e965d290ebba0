/*
 * Shows chat groups as rows with a name and a group picture, keyed by the group id string. Each
 * getView inflates a fresh row, then sets the picture from a file in the image directory named by
 * the digest of the group id. When that file is missing, it loads the group's member ids and runs
 * NewGroupHeaderTask with the file and the members. The path the task returns is set on that row's
 * picture view.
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

public class ListGroupAdapter extends BaseAdapter {

	private List<ChatGroup> listGroup = new ArrayList<ChatGroup>();
	private LayoutInflater mInflater;

	public ListGroupAdapter(Context context) {
		super();
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the rows with the caller's list, kept by reference, and redraws.
	 */
	public void addData(List<ChatGroup> listGroup) {
		this.listGroup = listGroup;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listGroup.size();
	}

	@Override
	public Object getItem(int position) {
		return listGroup.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView is not reused, so each row is a new view and a late task result cannot land
		// on another group's row.
		View view = mInflater.inflate(R.layout.item_group_list, null);
		TextView tvGroupName = (TextView) view.findViewById(R.id.tv_group_name);
		
		try {

			final AsyncImageView imageView = (AsyncImageView) view
					.findViewById(R.id.iv_group_photo);
			File file = new File(DirectoryManager
					.getDirectory(DirectoryManager.DIR.IMAGE), StringUtils
					.digest(listGroup.get(position).getGroupId()));

			if (file.exists() ) {
				try {
		    		String header = file.getAbsolutePath();
		    		if (header != null) {
		    			imageView.setImagePath(header);
					}
	                
	            } catch (Exception ex) {
	                ex.printStackTrace();
	            }
				
			} else {

				List<String> members = new GroupMemberDaoImpl()
						.getGroupMember(listGroup.get(position).getGroupId());

				NewGroupHeaderTask n = new NewGroupHeaderTask(file);
				n.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<String>() {

					@Override
					public void handle(String result) {
						imageView.setImagePath(result);
					}
				});
				AsyncTaskUtils.execute(n, members.toArray(new String[0]));
			}

		} catch (Exception ex) {
			// Failures while finding or building the picture are printed, and the group name is
			// set regardless.
			ex.printStackTrace();
		}

		tvGroupName.setText(listGroup.get(position).getGroupName());
		return view;
	}
}
