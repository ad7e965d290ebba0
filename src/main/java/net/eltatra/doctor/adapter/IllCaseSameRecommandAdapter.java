/*
 * Binds a list of case records to list rows, each showing the author's avatar, name, gender, age
 * and time, four icon-labelled text lines and a grid of attachment thumbnails. The owning screen
 * supplies records through addData, and getView reads that shared list for every row, reusing
 * inflated views through the ViewCache kept in each row's tag. Tapping the avatar either fetches
 * the author with GetUserInfoTask and opens FriendsInfoActivity, or opens the current user's own
 * page. Tapping a thumbnail opens ViewPagerActivity over all of the record's images, and tapping
 * the row passes the record as JSON to IllCaseSameViewActivity. Two AsyncTask helpers load a
 * bitmap into an ImageView and resolve attachment paths before opening the image pager.
 */
package net.eltatra.doctor.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils.TruncateAt;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.eltatra.d2p.doctor.beans.IllCaseAffix;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.friend.FriendsInfoActivity;
import net.eltatra.doctor.activity.illcase.IllCaseSameViewActivity;
import net.eltatra.doctor.activity.settings.DMineActivity;
import net.eltatra.doctor.activity.settings.PMineActivity;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.entity.ImageInfoEntity;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.GetUserInfoTask;
import net.eltatra.doctor.task.network.IllCaseSameRecommandTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.BitmapUtils;
import net.eltatra.doctor.utils.DateUtils;
import net.eltatra.doctor.utils.DimensionUtils;
import net.eltatra.doctor.utils.FileUtils;
import net.eltatra.doctor.utils.ImageLoaderUtils;
import net.eltatra.doctor.utils.LogUtil;
import net.eltatra.doctor.widget.CircularImage;
import net.eltatra.doctor.widget.FixGridLayout;
import net.eltatra.doctor.widget.ViewPagerActivity;

/**
 * Rows are inflated from the layout resource given to the constructor, which must contain every
 * view id that getView looks up.
 */
public class IllCaseSameRecommandAdapter extends BaseAdapter {

	/**
	 * Stays null when the adapter is built with a null context, and getView then returns null for
	 * every row.
	 */
	LayoutInflater inflater = null;
	private Context context;
	private int layout;

	public IllCaseSameRecommandAdapter(Context context, int layout) {
		this.context = context;
		this.layout = layout;
		if (this.context != null) {
			inflater = LayoutInflater.from(context);
		}
	}

	/**
	 * Starts null and is shared by getCount, getItem, getView and the click listeners, which read
	 * it by position when a click happens, not when the row is bound.
	 */
	private List<IllCaseSameRecommandTask.IllCaseSameInfo> list;

	/**
	 * Replaces the whole list rather than appending to it, then notifies the ListView so that
	 * visible rows are rebound from the new data.
	 */
	public void addData(List<IllCaseSameRecommandTask.IllCaseSameInfo> list){
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Reads list directly, so addData or setList must supply a list before the adapter is
		// attached to a view.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids are not stable when the list is
		// replaced.
		return position;
	}

	public List<IllCaseSameRecommandTask.IllCaseSameInfo> getList() {
		return list;
	}

	/**
	 * Unlike addData, this does not call notifyDataSetChanged, so the caller must notify before
	 * the ListView shows the new rows.
	 */
	public void setList(List<IllCaseSameRecommandTask.IllCaseSameInfo> list) {
		this.list = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (inflater == null) {
			return null;
		}
		ViewCache viewcache = null;
		// A new row is inflated and its child views are found once and stored in a ViewCache. A
		// recycled row reuses the cache from its tag, which avoids a findViewById pass on every
		// bind.
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
			viewcache = new ViewCache();
			viewcache.setId(list.get(position).getId());
			viewcache.setIllcase_list_item_hospital((TextView) convertView.findViewById(R.id.illcase_list_item_hospital));
			viewcache.setIllcase_list_item_header((CircularImage) convertView.findViewById(R.id.illcase_list_item_header));
			viewcache.setIllcase_list_item_name((TextView) convertView.findViewById(R.id.illcase_list_item_name));
			viewcache.setIllcase_list_item_time((TextView) convertView.findViewById(R.id.illcase_list_item_time));
			viewcache.setIllcase_list_item_disease((TextView) convertView.findViewById(R.id.illcase_list_item_disease));
			viewcache.setIllcase_list_item_medicine((TextView) convertView.findViewById(R.id.illcase_list_item_medicine));
			viewcache.setIllcase_list_item_piclist((FixGridLayout) convertView.findViewById(R.id.fixedgridlayout));
			viewcache.setIllcase_list_item_unread((ImageView) convertView.findViewById(R.id.illcase_list_item_unread));
			viewcache.tv_badeView = (TextView) convertView.findViewById(R.id.tv_badeView);
			viewcache.illcase_list_item_gender = (ImageView) convertView.findViewById(R.id.illcase_list_item_gender);
			viewcache.illcase_list_item_age = (TextView) convertView.findViewById(R.id.illcase_list_item_age);
			viewcache.setIllcase_list_item_category((TextView) convertView.findViewById(R.id.illcase_list_item_category));
			convertView.setTag(viewcache);
		} else {
			viewcache = (ViewCache) convertView.getTag();
		}



		// A recycled row may come from another record, so the badge and unread marker are hidden
		// again on every bind.
		viewcache.tv_badeView.setVisibility(View.GONE);
		viewcache.getIllcase_list_item_unread().setVisibility(View.INVISIBLE);

		convertView.findViewById(R.id.illcase_create_clinic).setVisibility(View.GONE);
		viewcache.getIllcase_list_item_unread().setVisibility(View.GONE);
		FixGridLayout grid = (FixGridLayout) convertView.findViewById(R.id.fixedgridlayout);
		// Thumbnail cells are 90 dp square, converted to pixels for the current screen density.
		grid.setmCellHeight(DimensionUtils.convertDipToPixels(convertView.getResources(), 90));
		grid.setmCellWidth(DimensionUtils.convertDipToPixels(convertView.getResources(), 90));

		try {
			// The default head drawable is set first so that a recycled row never keeps the
			// previous record's avatar when this record has no header URL. An out-of-memory error
			// here is printed and the row still binds.
			ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.head), viewcache.getIllcase_list_item_header(), ImageLoaderUtils.getDefaultDisplayOptions());
		}catch (OutOfMemoryError error){
			error.printStackTrace();
		}
		// The author's own avatar replaces the default only when the header string is non-null and
		// non-empty.
		if(list.get(position)!=null&&list.get(position).getHeader()!=null&&list.get(position).getHeader().length()>0){
			ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(list.get(position).getHeader()), viewcache.getIllcase_list_item_header(), ImageLoaderUtils.getDefaultDisplayOptions());
		}

		if (list.get(position) != null) {
			viewcache.getIllcase_list_item_name().setText(list.get(position).getRealname());
			// The text is four spaces, a two-character label and a colon, followed by the value.
			// For example, the value "cough" gives indexes 0 to 3 as spaces, 4 and 5 as the label,
			// 6 as the colon and 7 onward as the value.
			SpannableStringBuilder style = new SpannableStringBuilder("    症状：" + list.get(position).getRemark());
			ForegroundColorSpan labelSpan = new ForegroundColorSpan(Color.argb(255, 102, 102, 102));
			// Only the two label characters, at indexes 4 and 5, are drawn in gray (102, 102,
			// 102); the colon and the value keep the view's own color.
			style.setSpan(labelSpan, 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			Bitmap symptomIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.zhengzhuang);
			// The symptom icon is scaled to 17 by 15 dp, while the other three icons are 15 dp
			// square.
			symptomIcon = Bitmap.createScaledBitmap(symptomIcon, DimensionUtils.convertDipToPixels(context.getResources(), 17), DimensionUtils.convertDipToPixels(context.getResources(), 15), true);
			ImageSpan symptomSpan = new ImageSpan(context, symptomIcon, DynamicDrawableSpan.ALIGN_BASELINE);
			// The image span covers only index 0, so the icon takes the place of the first space
			// and the three remaining spaces pad it from the label.
			style.setSpan(symptomSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewcache.getIllcase_list_item_hospital().setText(style);
			viewcache.getIllcase_list_item_hospital().setEllipsize(TruncateAt.END);

			style = new SpannableStringBuilder("    诊断：" + list.get(position).getDiagnose());
			// The same labelSpan object is set again on each new builder; the span range 4 to 6
			// matches because every prefix has the same length.
			style.setSpan(labelSpan, 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			Bitmap diagnoseIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.zhenduan);
			diagnoseIcon = Bitmap.createScaledBitmap(diagnoseIcon, DimensionUtils.convertDipToPixels(context.getResources(), 15), DimensionUtils.convertDipToPixels(context.getResources(), 15), true);
			ImageSpan diagnoseSpan = new ImageSpan(context, diagnoseIcon, DynamicDrawableSpan.ALIGN_BASELINE);
			style.setSpan(diagnoseSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewcache.getIllcase_list_item_disease().setText(style);
			viewcache.getIllcase_list_item_disease().setEllipsize(TruncateAt.END);

			style = new SpannableStringBuilder("    发病：" + list.get(position).getIllProcess());
			style.setSpan(labelSpan, 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			Bitmap onsetIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.fabing);
			onsetIcon = Bitmap.createScaledBitmap(onsetIcon, DimensionUtils.convertDipToPixels(context.getResources(), 15), DimensionUtils.convertDipToPixels(context.getResources(), 15), true);
			ImageSpan onsetSpan = new ImageSpan(context, onsetIcon, DynamicDrawableSpan.ALIGN_BASELINE);
			style.setSpan(onsetSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewcache.getIllcase_list_item_medicine().setText(style);
			viewcache.getIllcase_list_item_medicine().setEllipsize(TruncateAt.END);

			// The creation time is shown through DateUtils.getFriendlyDate rather than as a raw
			// timestamp.
			viewcache.getIllcase_list_item_time().setText(DateUtils.getFriendlyDate(list.get(position).getCreateat()));
			String category = list.get(position).getCategory();
			// A null or empty category is shown as a fixed default label, so the category line
			// never ends with a bare colon.
			if(category == null || category.equals("")){
				category = "其他";
			}
			style = new SpannableStringBuilder("    分类：" + category);
			style.setSpan(labelSpan, 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			Bitmap categoryIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.fenlei);
			categoryIcon = Bitmap.createScaledBitmap(categoryIcon, DimensionUtils.convertDipToPixels(context.getResources(), 15), DimensionUtils.convertDipToPixels(context.getResources(), 15), true);
			ImageSpan categorySpan = new ImageSpan(context, categoryIcon, DynamicDrawableSpan.ALIGN_BASELINE);
			style.setSpan(categorySpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewcache.getIllcase_list_item_category().setText(style);
			viewcache.getIllcase_list_item_category().setEllipsize(TruncateAt.END);

			try {
				if (list.get(position) != null) {
					// Gender 1 selects the male icon, and any other value, including 0 or an
					// unknown code, selects the female icon.
					if (list.get(position).getGender() == 1) {
						try {
							ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.male), viewcache.getIllcase_list_item_gender(), ImageLoaderUtils.getDefaultDisplayOptions());
						}catch (OutOfMemoryError error){
							error.printStackTrace();
						}
					} else {
						try {
							ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.female), viewcache.getIllcase_list_item_gender(), ImageLoaderUtils.getDefaultDisplayOptions());
						}catch (OutOfMemoryError error){
							error.printStackTrace();
						}
					}
					// Completed years, counting month and day. A birthday in the future gives
					// the unknown-age text.
					int years = DateUtils.getAge(list.get(position).getBirthday());
					String age = years + "";
					// For example, a birthday 35 full years ago gives 35, which is shown as the
					// number followed by the age suffix; any negative result shows the unknown-age
					// text instead.
					if (years < 0) {
						viewcache.getIllcase_list_item_age().setText("年龄未知");
					} else {
						viewcache.getIllcase_list_item_age().setText(age + "岁");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}catch (OutOfMemoryError e){
				e.printStackTrace();
			}
			//点击打开个人信息
			viewcache.getIllcase_list_item_header().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String createBy = list.get(position).getCreateby();
					// Another user's avatar triggers a network lookup, while the current user's
					// own avatar opens their own settings page.
					if(!createBy.equals(AppUtils.getInstance().getCurrentUser())){
						UserDaoImpl dao = new UserDaoImpl();

						// The dialog is shown by the task's pre-execute handler and is dismissed
						// in both branches of the post-execute handler.
						final ProgressDialog progressDialog  = new CustomProgressDialog(context,"正在查找...");
						GetUserInfoTask task = new GetUserInfoTask();
						task.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
							@Override
							public void handle() {
								progressDialog.show();
							}
						});
						task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<User>() {
							@Override
							public void handle(User result) {
								Intent intent = IntentManager.createIntent(context, FriendsInfoActivity.class);
								Bundle bundle = new Bundle();
								// A null result means the user was not found; only then is a toast
								// shown instead of opening FriendsInfoActivity.
								if(result!=null){
									bundle.putInt("isNull", Constance.TYPE_NOTNULL);
									bundle.putInt("gender", result.getGender());
									// A blank real name falls back to the account number, and
									// missing department, hospital, title, introduction and
									// marital status fall back to fixed default texts.
									bundle.putString("realName", StringUtils.isNullOrBlank(result.getRealName())? result.getDpNumber() : result.getRealName());
									bundle.putInt("userTpye", result.getUserType());
									bundle.putString("userId", result.getDpNumber());
									bundle.putString("office", result.getProperties().get("department") == null ? "未知 " : result.getProperties().get("department"));
									bundle.putString("hospital", result.getProperties().get("hospital") == null ? "未知 " : result.getProperties().get("hospital"));
									bundle.putString("header", result.getHeader() == null ? null : result.getHeader());
									bundle.putString("profession", result.getProperties().get("title") == null? "其它" : result.getProperties().get("title"));
									bundle.putString("remark",result.getProperties().get("goodat") == null ? "医生很忙，还没有填写简介！ " : result.getProperties().get("goodat"));
									bundle.putLong("birthday", result.getBirthday());
									bundle.putInt("location", result.getLocation());
									bundle.putInt("status", result.getStatus());
									bundle.putString("maritalStatus", result.getProperties().get("maritalStatus") == null ? "保密" : result.getProperties().get("maritalStatus"));
									UserDaoImpl dao = new UserDaoImpl();
									// add_or_no is 1 only when a local friend record exists with
									// relation 3. When there is no local record, or any other
									// relation, it is 2.
									User user = dao.getFriendById(result.getDpNumber());
									if (user == null) {
										bundle.putInt("add_or_no", 2);
									} else {
										int relation = user.getRelation();
										if (relation == 3) {
											bundle.putInt("add_or_no", 1);
										} else {
											bundle.putInt("add_or_no", 2);
										}
									}
									// Dismissal is wrapped in try so that a failure, for example
									// when the window is already gone, does not stop the activity
									// from starting.
									try{
										progressDialog.dismiss();
									}catch (Exception e){
										e.printStackTrace();
									}
									intent.putExtras(bundle);
									context.startActivity(intent);
								}else{
									try{
										progressDialog.dismiss();
									}catch (Exception e){
										e.printStackTrace();
									}
									Toast.makeText(context,"该用户不存在",Toast.LENGTH_LONG).show();
								}
							}
						});
						// The author's id is the task's only argument.
						task.execute(new String[]{createBy});
					}else {
						// A user type other than "doctor" or "patient" opens nothing.
						if (AppUtils.getInstance().getUserType().equals("doctor")) {
							Intent intent = IntentManager.createIntent(v.getContext(), DMineActivity.class);
							v.getContext().startActivity(intent);
						} else if (AppUtils.getInstance().getUserType().equals("patient")) {
							Intent intent = IntentManager.createIntent(v.getContext(), PMineActivity.class);
							v.getContext().startActivity(intent);
						}
					}
				}
			});
			// The grid is cleared before it is filled because thumbnails are appended, and a
			// recycled row would otherwise keep the previous record's images.
			if (list.get(position).getAffixIdList() != null) {
				viewcache.getIllcase_list_item_piclist().setVisibility(View.VISIBLE);
				viewcache.getIllcase_list_item_piclist().removeAllViews();

				List<String> piclist = new ArrayList<String>();
				// infoList gets an entry for every path, blank ones included, and every
				// thumbnail's click listener shares it, so the pager receives the record's full
				// image list.
				final ArrayList<ImageInfoEntity> infoList = new ArrayList<ImageInfoEntity>();
				if (list.get(position).getAffixs() != null) {
					for (IllCaseAffix affix : list.get(position).getAffixs()) {

						try {
							if (affix != null) {
								for (int i = 0; i < affix.getImageList().size(); i++) {
									final String imgPath = affix.getImageList().get(i);
									ImageInfoEntity info = new ImageInfoEntity();
									info.setImgPath(imgPath);
									info.setCreateDate(affix.getCreateDate());
									info.setCategory(affix.getCategory());
									info.setRemark(affix.getRemark());
									infoList.add(info);

									// Only non-blank paths get a thumbnail view, so the grid can
									// hold fewer cells than infoList has entries.
									if (!net.eltatra.doctor.utils.StringUtils.isNullOrBlank(imgPath)) {
										piclist.add(imgPath);
										final ImageView imageView = new ImageView(convertView.getContext());
										try {
											// The small variant of each image is loaded with
											// memory and disk caching, and a placeholder is shown
											// while it loads.
											ImageLoader.getInstance().loadImage(ImageLoaderUtils.getAcceptableUri(net.eltatra.doctor.utils.StringUtils.getSmallImage(imgPath)), new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.demoimg2).build(), new SimpleImageLoadingListener() {

												@Override
												public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
													// The bitmap is cropped to a square from its
													// top-left corner, using the shorter side, and then
													// zoomed to 150 by 150. For example, a 300 by 200
													// image becomes a 200 by 200 crop at (0, 0), then
													// 150 by 150.
													int length = loadedImage.getWidth() > loadedImage.getHeight() ? loadedImage.getHeight() : loadedImage.getWidth();
													Bitmap bt = Bitmap.createBitmap(loadedImage, 0, 0, length, length);
													bt = BitmapUtils.zoomBitmap(bt, 150, 150);
													imageView.setImageBitmap(bt);
													imageView.setScaleType(ImageView.ScaleType.FIT_XY);
												}

											});
										} catch (Exception e) {
											e.printStackTrace();
										}catch (OutOfMemoryError error){
											error.printStackTrace();
										}
										imageView.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												LogUtil.i(v.getContext().getClass().getName(), "path:" + imgPath);
												Intent intent = IntentManager.createIntent(v.getContext(), ViewPagerActivity.class);
												intent.putExtra("imageSrc", imgPath);
												// The tapped path tells the pager which image to
												// open first, and infoList supplies every image with
												// its date, category and remark.
												intent.putExtra("images", infoList);
												// The transition call casts the view's context to
												// Activity, so the list must be hosted in an
												// Activity.
												v.getContext().startActivity(intent);
												((Activity) v.getContext()).overridePendingTransition(R.anim.zoomin, 0);
											}

										});
										viewcache.getIllcase_list_item_piclist().addView(imageView);
									}

								}
							} else {
								// A null affix sets the whole grid to GONE.
								viewcache.getIllcase_list_item_piclist().setVisibility(View.GONE);
							}
						} catch (Exception e) {
							// An exception while reading an affix's images is printed and hides
							// the grid instead of failing the bind.
							e.printStackTrace();
							viewcache.getIllcase_list_item_piclist().setVisibility(View.GONE);
						}
					}
				}
			} else {
				// Records with no affix id list show no grid at all.
				viewcache.getIllcase_list_item_piclist().setVisibility(View.GONE);
			}
		}

		// The whole record is serialized with Gson and passed as the "data" extra, so the detail
		// screen must parse the same JSON shape of IllCaseSameInfo.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IllCaseSameRecommandTask.IllCaseSameInfo info = list.get(position);

				Intent intent = new Intent(context, IllCaseSameViewActivity.class);
				Gson gson = new Gson();
				String data = gson.toJson(info);
				intent.putExtra("data",data);
				context.startActivity(intent);
			}
		});

		return convertView;
	}


	/**
	 * Holds the child views of one inflated row and is kept in the row's tag, so each bind reaches
	 * the views without a lookup.
	 */
	public class ViewCache {

		private int id;
		private CircularImage illcase_list_item_header;
		private TextView illcase_list_item_disease;
		private TextView illcase_list_item_medicine;
		private TextView illcase_list_item_hospital;
		private TextView illcase_list_item_name;
		private TextView illcase_list_item_time;
		private TextView illcase_list_item_remark;
		private FixGridLayout illcase_list_item_piclist;
		private ImageView illcase_list_item_unread;
		private TextView tv_badeView;
		private ImageView illcase_list_item_gender;
		private TextView illcase_list_item_age;
		private TextView illcase_list_item_category;


		public ImageView getIllcase_list_item_unread() {
			return illcase_list_item_unread;
		}

		public void setIllcase_list_item_unread(ImageView illcase_list_item_unread) {
			this.illcase_list_item_unread = illcase_list_item_unread;
		}

		public FixGridLayout getIllcase_list_item_piclist() {
			return illcase_list_item_piclist;
		}

		public void setIllcase_list_item_piclist(FixGridLayout illcase_list_item_piclist) {
			this.illcase_list_item_piclist = illcase_list_item_piclist;
		}

		public int getId() {
			return id;
		}

		public ImageView getIllcase_list_item_gender() {
			return illcase_list_item_gender;
		}

		public void setIllcase_list_item_gender(ImageView illcase_list_item_gender) {
			this.illcase_list_item_gender = illcase_list_item_gender;
		}

		public TextView getIllcase_list_item_age() {
			return illcase_list_item_age;
		}

		public void setIllcase_list_item_age(TextView illcase_list_item_age) {
			this.illcase_list_item_age = illcase_list_item_age;
		}

		public void setId(int id) {
			this.id = id;
		}

		public CircularImage getIllcase_list_item_header() {
			return illcase_list_item_header;
		}

		public void setIllcase_list_item_header(CircularImage illcase_list_item_header) {
			this.illcase_list_item_header = illcase_list_item_header;
		}

		public TextView getIllcase_list_item_name() {
			return illcase_list_item_name;
		}

		public void setIllcase_list_item_name(TextView illcase_list_item_name) {
			this.illcase_list_item_name = illcase_list_item_name;
		}

		public TextView getIllcase_list_item_time() {
			return illcase_list_item_time;
		}

		public void setIllcase_list_item_time(TextView illcase_list_item_time) {
			this.illcase_list_item_time = illcase_list_item_time;
		}

		public TextView getIllcase_list_item_disease() {
			return illcase_list_item_disease;
		}

		public void setIllcase_list_item_disease(TextView illcase_list_item_disease) {
			this.illcase_list_item_disease = illcase_list_item_disease;
		}

		public TextView getIllcase_list_item_medicine() {
			return illcase_list_item_medicine;
		}

		public void setIllcase_list_item_medicine(TextView illcase_list_item_medicine) {
			this.illcase_list_item_medicine = illcase_list_item_medicine;
		}

		public TextView getIllcase_list_item_hospital() {
			return illcase_list_item_hospital;
		}

		public void setIllcase_list_item_hospital(TextView illcase_list_item_hospital) {
			this.illcase_list_item_hospital = illcase_list_item_hospital;
		}

		public TextView getIllcase_list_item_remark() {
			return illcase_list_item_remark;
		}

		public TextView getIllcase_list_item_category() {
			return illcase_list_item_category;
		}

		public void setIllcase_list_item_category(TextView illcase_list_item_category) {
			this.illcase_list_item_category = illcase_list_item_category;
		}
	}



	/**
	 * Static, so it keeps no reference to the adapter; it decodes a bitmap off the UI thread and
	 * sets it on the given ImageView.
	 */
	public static class ImageTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * The view is held through a SoftReference, so a pending task does not on its own keep the
		 * view in memory.
		 */
		private SoftReference<ImageView> reference;
		private String url;
		/**
		 * CENTER_CROP applies unless the two-argument constructor is given another scale type.
		 */
		private ScaleType scaleType = ScaleType.CENTER_CROP;

		public ImageTask(ImageView imageView) {
			reference = new SoftReference<ImageView>(imageView);
		}

		public ImageTask(ImageView imageView, ScaleType scaleType) {
			reference = new SoftReference<ImageView>(imageView);
			this.scaleType = scaleType;
		}

		@Override
		protected Bitmap doInBackground(String... paths) {
			try {
				// A null or empty path returns null, and onPostExecute then leaves the view
				// unchanged.
				if (paths[0] == null || paths[0].length() <= 0) {
					return null;
				}
				Bitmap bitmap = null;
				if (bitmap != null) {
					return bitmap;
				}
				// 非网络地址，按本地文件读取
				if (!paths[0].contains("http://") && !paths[0].contains("https://")) {
					// Local files are decoded with 700 by 700 as the size limit.
					bitmap = BitmapUtils.getImageFromFile(paths[0], 700.0f, 700.0f);
					return bitmap;
				}
				// 文件处理
				url = FileUtils.obtainFilePath(paths[0]);
				// If decoding the remote image's file at 700 by 700 runs out of memory, it is
				// tried once more at 500 by 500. A second failure falls through to return null.
				try {
					bitmap = BitmapUtils.getImageFromFileWithHighResolution(url, 700.0f, 700.0f);
					return bitmap;
				} catch (OutOfMemoryError e1) {
					try {
						bitmap = BitmapUtils.getImageFromFileWithHighResolution(url, 500.0f, 500.0f);
						return bitmap;
					} catch (OutOfMemoryError e) {
						e1.printStackTrace();
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// The bitmap is set only if one was decoded and the ImageView can still be reached
			// through the soft reference.
			if (result != null) {
				ImageView imv = reference.get();
				if (imv != null) {
					SoftReference<Bitmap> tempbmp = new SoftReference<Bitmap>(result);
					imv.setImageBitmap(tempbmp.get());
					imv.setScaleType(scaleType);
				}
			}
		}

	}


	/**
	 * An inner class, so it opens the pager through the adapter's context field rather than
	 * mContext.
	 */
	class ObtainImgFormNet extends AsyncTask<List<String>, Void, ArrayList<String>> {
		private Context mContext;
		private IllCaseAffix affix;

		public ObtainImgFormNet(Context context, IllCaseAffix affix) {
			this.mContext = context;
			this.affix = affix;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<String> doInBackground(List<String>... params) {

			// The whole varargs array of path lists goes to FileUtils.obtainFilePath, which
			// returns the list of image paths for the pager.
			return FileUtils.obtainFilePath(params);
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);

			// A null or empty result opens nothing. Otherwise, the affix's date, remark and
			// category are passed together with the resolved paths under "images".
			if (result != null && result.size() > 0) {
				Intent intent = IntentManager.createIntent(context, ViewPagerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("createDate", affix.getCreateDate());
				bundle.putString("remark", affix.getRemark());
				bundle.putString("illCaseType", affix.getCategory());
				bundle.putStringArrayList("images", result);
				intent.putExtras(bundle);
				// The adapter's context must be an Activity, because the call that follows casts
				// it to set the zoom-in transition.
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.zoomin, 0);
			}
		}
	}

}
