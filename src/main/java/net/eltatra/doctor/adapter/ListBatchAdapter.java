/*
 * Shows batch chats as rows with a name and a group picture. Each getView inflates a fresh row and
 * ignores convertView. It then looks for a picture file cached in the image directory under the
 * digest of the batch group id. If the file is missing, it reads the batch's member ids from the
 * DAO and runs NewGroupHeaderTask with the target file and the members. The path the task returns
 * is set on that row's picture view.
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
import net.eltatra.doctor.dao.impl.BatchMemberDaoImpl;
import net.eltatra.doctor.entity.BatchChat;
import net.eltatra.doctor.manager.DirectoryManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.NewGroupHeaderTask;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.StringUtils;
import net.eltatra.doctor.widget.AsyncImageView;

public class ListBatchAdapter extends BaseAdapter {

	private List<BatchChat> listGroup = new ArrayList<BatchChat>();
	private LayoutInflater mInflater;
	private Context mContext;

	public ListBatchAdapter(Context context) {
		super();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Keeps the caller's list by reference, not as a copy, and redraws the list from it.
	 */
	public void addData(List<BatchChat> listGroup) {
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

		// A new row is inflated on every call, so the task's callback always targets the view it
		// was started for.
		View view = mInflater.inflate(R.layout.item_group_list, null);
		TextView tvGroupName = (TextView) view.findViewById(R.id.tv_group_name);
		
		try {

			final AsyncImageView imageView = (AsyncImageView) view
					.findViewById(R.id.iv_group_photo);
			// The cached picture is looked up by the digest of the batch group id, taken as a
			// string.
			File f = new File(DirectoryManager
					.getDirectory(DirectoryManager.DIR.IMAGE), StringUtils
					.digest(String.valueOf(listGroup.get(position).getBatchGroupId())));

			if (f.exists()) {
				try {
		    		String header = f.getAbsolutePath();
		    		if (header != null) {
						imageView.setImagePath(header);
					}
	            } catch (Exception ex) {
	                ex.printStackTrace();
	            }
				
			} else {

				List<String> members = new BatchMemberDaoImpl()
						.getBatchMember(String.valueOf(listGroup.get(position).getBatchGroupId()));

				NewGroupHeaderTask n = new NewGroupHeaderTask(f);
				n.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<String>() {

					@Override
					public void handle(String result) {
						imageView.setImagePath(result);
					}
				});
				AsyncTaskUtils.execute(n, members.toArray(new String[0]));
			}

		} catch (Exception ex) {
			// Any failure in the picture step, such as a null member list, is printed, and the row
			// still gets its name.
			ex.printStackTrace();
		}

		tvGroupName.setText(listGroup.get(position).getBatchName());
		return view;
	}
}
