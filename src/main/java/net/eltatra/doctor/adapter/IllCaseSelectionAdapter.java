/*
 * Shows the given cases as a single-choice list and records the chosen case in a map shared with
 * the caller. Each getView looks up the creator through the friend DAO for the row's name and
 * picture, fills three shortened, labelled text fields and a friendly creation time, and starts a
 * background load of the first attachment thumbnail it can build. A row click writes the case's
 * guid, object, creator and first affix images into the map, then calls notifyDataSetChanged.
 * Every visible row is then bound again, and its radio reflects the map. The list and the map are
 * both kept by reference.
 */
package net.eltatra.doctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.bean.MediaRecord;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao.AffixDao;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.IllcaseAffixDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.widget.AsyncImageView;

/**
 * 病例选择List内的adapter
 */
public class IllCaseSelectionAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this with the caller's list. The adapter reads the list but never
	 * adds or removes items.
	 */
	private List<IllCaseInfo> infos = new ArrayList<IllCaseInfo>();

	private Context context;

	/**
	 * Looks up a case's creator by id to get the row's name and picture.
	 */
	private UserDao userDao = new UserFriendDao();
	private AffixDao illCaseAffixDao = new IllcaseAffixDao();

	/**
	 * Shared with the caller. The radio is checked for the row whose case it holds under "illcase",
	 * and a row click replaces its whole contents.
	 */
	private HashMap<Object, Object> map;

	public IllCaseSelectionAdapter(Context context, List<IllCaseInfo> infos,
			HashMap<Object, Object> map) {
		this.infos = infos;
		this.context = context;
		this.map = map;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final View conView;
		if (convertView == null) {
			conView = LayoutInflater.from(context).inflate(
					R.layout.item_illcase_selection_list, null);
			viewHolder = new ViewHolder();
			// The holder's id is set only when the row is inflated, from the case at that first
			// position. A reused row keeps that id.
			viewHolder.setId(infos.get(position).getGuid());
			viewHolder
					.setIllcase_list_item_header(((AsyncImageView) conView
							.findViewById(R.id.illcase_selection_list_item_header)));
			viewHolder
					.setIllcase_list_item_name((TextView) conView
							.findViewById(R.id.illcase_selection_list_item_name));
			viewHolder
					.setIllcase_list_item_time((TextView) conView
							.findViewById(R.id.illcase_selection_list_item_time));
			viewHolder.setIllcase_list_item_pic((ImageView) conView
					.findViewById(R.id.illcase_selection_list_item_affiximg));
			viewHolder
					.setIllcase_list_item_remark((TextView) conView
							.findViewById(R.id.illcase_selection_list_item_remark));
			viewHolder
					.setIllcase_list_item_diagnose((TextView) conView
							.findViewById(R.id.illcase_selection_list_item_diagnose));
			viewHolder
					.setIllcase_list_item_illprocess((TextView) conView
							.findViewById(R.id.illcase_selection_list_item_illprocess));
			viewHolder.setIllcase_list_item_radio((RadioButton) conView
					.findViewById(R.id.radio));
			// The holder is stored as the row's tag so that a recycled row and the click listener
			// can reach its views.
			conView.setTag(viewHolder);
		} else {
			conView = convertView;
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null creator, or one not among the friends, leaves u null: the row then shows the case
		// with the default picture and no name.
		String id = infos.get(position).getCreateby();
		User u = null;
		if (id == null) {

		} else if (id.equals(PrefsHelper.getInstance().getCurrentUser())) {
			u = userDao
					.getFriendById(PrefsHelper.getInstance().getCurrentUser());
		} else {
			if (infos.get(position).getCreateby() != null) {
				u = userDao.getFriendById(infos.get(position).getCreateby());
			}
		}

		if (u != null && u.getHeader() != null)
			viewHolder.getIllcase_list_item_header().setImagePath(u.getHeader());
		else
			viewHolder.getIllcase_list_item_header().setImageResource(R.drawable.head);
		{
			// The radio is checked by identity. Only the exact object stored under "illcase"
			// matches, not an equal copy, and an empty map unchecks every row.
			viewHolder.getIllcase_list_item_radio().setChecked(
					map.get("illcase") == infos.get(position) ? true : false);
			viewHolder.getIllcase_list_item_name().setText(u != null ? u.getRealName() : "");
			String remark = infos.get(position).getRemark();
			// Each of the three texts must be non-null, because length() is called on it. A text
			// longer than 10 characters keeps its first 9 plus "...", so a 12-character remark
			// shows as 9 characters and the dots. A 10-character remark is shown whole.
			if (remark.length() > 10) {
				remark = remark.substring(0, 9) + "...";
			}

			String remarkStr = "症状：" + remark;
			SpannableStringBuilder remarkStyle = new SpannableStringBuilder(
					remarkStr);
			ForegroundColorSpan labelSpan = new ForegroundColorSpan(Color.argb(
					255, 102, 102, 102));
			// Colours the first two characters, the label before the colon, grey. The rest keeps
			// the view's own text colour.
			remarkStyle.setSpan(labelSpan, 0, 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.getIllcase_list_item_remark().setText(remarkStyle);
			viewHolder.getIllcase_list_item_remark().setEllipsize(
					TextUtils.TruncateAt.END);

			String diagnose = infos.get(position).getDiagnose();
			if (diagnose.length() > 10) {
				diagnose = diagnose.substring(0, 9) + "...";
			}

			String diagnoseStr = "诊断：" + diagnose;
			SpannableStringBuilder diagnoseStyle = new SpannableStringBuilder(
					diagnoseStr);
			diagnoseStyle.setSpan(labelSpan, 0, 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.getIllcase_list_item_diagnose().setText(diagnoseStyle);
			viewHolder.getIllcase_list_item_diagnose().setEllipsize(
					TextUtils.TruncateAt.END);
			
			String illProcess = infos.get(position).getIllProcess();
			if (illProcess.length() > 10) {
				illProcess = illProcess.substring(0, 9) + "...";
			}
			
			String illProcessStr = "发病：" + illProcess;
			
			SpannableStringBuilder illProcessStyle = new SpannableStringBuilder(
					illProcessStr);
			illProcessStyle.setSpan(labelSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.getIllcase_list_item_illprocess().setText(illProcessStyle);
			viewHolder.getIllcase_list_item_illprocess().setEllipsize(TextUtils.TruncateAt.END);
			
			viewHolder
					.getIllcase_list_item_time()
					.setText(
							DateUtils
									.getFriendlyDate(infos.get(position)
											.getCreateat()));
			Log.e("position", "position" + position);

			List<MediaRecord> records = infos.get(position).getAffixs();
			// The picture is cleared first. A recycled row then does not keep another case's
			// thumbnail while loading, or when no record yields an image.
			viewHolder.getIllcase_list_item_pic().setImageDrawable(null);
			if (records != null) {
				// Only the first image of each record is used. If the record is null, or its image
				// list is null or empty, get(0) throws before the size check, the exception is
				// swallowed, and the loop tries the next record. The first record that passes
				// starts one load and ends the loop.
				for (MediaRecord record : records) {
					try {
						int lastIndex = record.getImageList().get(0)
								.lastIndexOf("/");

						// thumbnail file name: "s_" prefix on the image's file name
						String thumbName = "s_"
								+ record.getImageList().get(0)
										.substring(lastIndex + 1, record
												.getImageList().get(0).length());
						// The directory part is kept, so "cases/7/x.png" becomes
						// "cases/7/s_x.png".
						String imageUrl = record.getImageList().get(0)
								.substring(0, lastIndex + 1)
								+ thumbName;
						ImageView imageV = viewHolder
								.getIllcase_list_item_pic();
						// The picture view is tagged with the URL it is about to load.
						imageV.setTag(imageUrl);
						LogUtils.logError("==-=-=-=-=-=-=", imageUrl);
						if (record != null && record.getImageList() != null
								&& record.getImageList().size() > 0) {
							// The load runs through TaskExecutor, with the thumbnail URL as its
							// only argument and the row's picture view as its target.
							NewIllCaseListAdapter.BitmapWorkerTask task = new NewIllCaseListAdapter.BitmapWorkerTask(
									viewHolder.getIllcase_list_item_pic());
							TaskExecutor.execute(task, new String[] { imageUrl });
							break;
						}
					} catch (Exception e) {
					}
				}
			}
		}

		// A new listener replaces the old one on every bind, so a recycled row always acts on its
		// current position. conView is final so the listener can reach the holder through its tag.
		conView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					ViewHolder holder = (ViewHolder) conView.getTag();
					// Checks this row's radio. The other rows are bound again below, which unchecks them.
					holder.getIllcase_list_item_radio().setChecked(true);
					// Clearing first means no key from a previously chosen case survives into the
					// new selection.
					map.clear();
					map.put("Guid", infos.get(position).getGuid());
					map.put("illcase", infos.get(position));
					map.put("dpnumber", infos.get(position).getCreateby());
					// A case without affixes leaves the map without "imageUrl": a null list skips it,
					// and an empty one throws here after the first three keys are stored.
					if (infos.get(position).getAffixs() != null) {
						map.put("imageUrl", infos.get(position).getAffixs().get(0)
								.getImages());
					}

				} catch (IndexOutOfBoundsException e) {

					e.printStackTrace();
				}
				// Runs even after an IndexOutOfBoundsException is caught, so the rows are redrawn
				// from whatever the map then holds.
				notifyDataSetChanged();
			}
		});

		return conView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter. getView creates one per inflated row
	 * and reads it back from the row's tag.
	 */
	public static class ViewHolder {
		private String id;
		private AsyncImageView illcase_list_item_header;
		private TextView illcase_list_item_name;
		private TextView illcase_list_item_time;
		private TextView illcase_list_item_remark;
		private TextView illcase_list_item_diagnose;
		private TextView illcase_list_item_illprocess;
		private ImageView illcase_list_item_pic;
		private RadioButton illcase_list_item_radio;

		public String getId() {
			return id;
		}

		public TextView getIllcase_list_item_diagnose() {
			return illcase_list_item_diagnose;
		}

		public AsyncImageView getIllcase_list_item_header() {
			return illcase_list_item_header;
		}

		public TextView getIllcase_list_item_illprocess() {
			return illcase_list_item_illprocess;
		}

		public TextView getIllcase_list_item_name() {
			return illcase_list_item_name;
		}

		public ImageView getIllcase_list_item_pic() {
			return illcase_list_item_pic;
		}

		public RadioButton getIllcase_list_item_radio() {
			return illcase_list_item_radio;
		}

		public TextView getIllcase_list_item_remark() {
			return illcase_list_item_remark;
		}

		public TextView getIllcase_list_item_time() {
			return illcase_list_item_time;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setIllcase_list_item_diagnose(
				TextView illcase_list_item_diagnose) {
			this.illcase_list_item_diagnose = illcase_list_item_diagnose;
		}

		public void setIllcase_list_item_header(
				AsyncImageView illcase_list_item_header) {
			this.illcase_list_item_header = illcase_list_item_header;
		}

		public void setIllcase_list_item_illprocess(
				TextView illcase_list_item_illprocess) {
			this.illcase_list_item_illprocess = illcase_list_item_illprocess;
		}

		public void setIllcase_list_item_name(TextView illcase_list_item_name) {
			this.illcase_list_item_name = illcase_list_item_name;
		}

		public void setIllcase_list_item_pic(ImageView illcase_list_item_pic) {
			this.illcase_list_item_pic = illcase_list_item_pic;
		}

		public void setIllcase_list_item_radio(
				RadioButton illcase_list_item_radio) {
			this.illcase_list_item_radio = illcase_list_item_radio;
		}

		public void setIllcase_list_item_remark(
				TextView illcase_list_item_remark) {
			this.illcase_list_item_remark = illcase_list_item_remark;
		}

		public void setIllcase_list_item_time(TextView illcase_list_item_time) {
			this.illcase_list_item_time = illcase_list_item_time;
		}
	}

}
