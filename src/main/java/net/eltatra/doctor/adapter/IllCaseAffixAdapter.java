/*
 * Shows one image thumbnail for each case attachment in a list. Each thumbnail is the first image
 * path of its attachment, loaded through IllCaseListAdapter.ImageTask. Tapping a thumbnail opens
 * ViewPagerActivity with all of that attachment's image paths. The attachment list starts empty
 * and is replaced through setAffixlist.
 */
package net.eltatra.doctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.IllCaseAffix;
import net.eltatra.doctor.R;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.widget.ViewPagerActivity;

public class IllCaseAffixAdapter extends BaseAdapter {
	/**
	 * Starts as an empty list, so the adapter reports zero rows until setAffixlist is called, and
	 * a null list passed in would fail in getCount.
	 */
	List<IllCaseAffix> affixlist = new ArrayList<IllCaseAffix>();
	
	private Context context;
	
	public IllCaseAffixAdapter(Context context){
		this.context = context;
	}

	@Override
	public int getCount() {
		return affixlist.size();
	}

	@Override
	public Object getItem(int position) {
		return affixlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewCache cache;

		if (null == convertView) {
			// The row is inflated without a parent, and the cache keeps only the attachment guid
			// and the picture view.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_illcase_suffix, null);
			cache = new ViewCache();
			
			cache.setId(affixlist.get(position).getGuid());
			cache.setPic((ImageView) convertView.findViewById(R.id.illcase_suffix_item_pic));

			convertView.setTag(cache);
		} else {
			cache = (ViewCache) convertView.getTag();
		}
		// Visibility is reset on every bind because views are recycled, so a reused row that had a
		// picture is hidden when the new attachment has none.
		if(affixlist.get(position).getImageList() != null && affixlist.get(position).getImageList().size()>0){
			try {
				cache.getPic().setVisibility(View.VISIBLE);
				// The async task loads only the first image path into this row's ImageView.
				IllCaseListAdapter.ImageTask task = new IllCaseListAdapter.ImageTask(cache.getPic());
				task.execute(affixlist.get(position).getImageList().get(0));
				cache.getPic().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Copies the attachment's image list into an ArrayList, which
						// putStringArrayList requires.
						ArrayList<String> imageStrings = new ArrayList<String>();
						imageStrings.addAll(affixlist.get(position).getImageList());
						Intent intent = IntentManager.createIntent(v.getContext(), ViewPagerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("images", imageStrings);
						intent.putExtras(bundle);
						v.getContext().startActivity(intent);
						((Activity) v.getContext()).overridePendingTransition(R.anim.zoomin, 0);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				cache.getPic().setVisibility(View.GONE);
			}
		}else{
			cache.getPic().setVisibility(View.GONE);
		}
		return convertView;
	}
	
	public List<IllCaseAffix> getAffixlist() {
		return affixlist;
	}

	/**
	 * Replaces the list without notifying observers, so callers must refresh the adapter for the
	 * change to appear.
	 */
	public void setAffixlist(List<IllCaseAffix> affixlist) {
		this.affixlist = affixlist;
	}

	/**
	 * Holds a row's guid and views, but only the guid and the picture are filled by this adapter,
	 * and the text-view fields stay null.
	 */
	public class ViewCache {
		private String id;
		private TextView title;
		private TextView operation;
		private TextView remark;
		private TextView category;
		private TextView createDate;
		private ImageView pic;
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public TextView getTitle() {
			return title;
		}
		public void setTitle(TextView title) {
			this.title = title;
		}
		public TextView getOperation() {
			return operation;
		}
		public void setOperation(TextView operation) {
			this.operation = operation;
		}
		public TextView getRemark() {
			return remark;
		}
		public void setRemark(TextView remark) {
			this.remark = remark;
		}
		public TextView getCategory() {
			return category;
		}
		public void setCategory(TextView category) {
			this.category = category;
		}
		public TextView getCreateDate() {
			return createDate;
		}
		public void setCreateDate(TextView createDate) {
			this.createDate = createDate;
		}
		public ImageView getPic() {
			return pic;
		}
		public void setPic(ImageView pic) {
			this.pic = pic;
		}

	}

}
