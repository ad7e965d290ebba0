/*
 * Shows a two-pane picker of illness categories: a left list of category groups and a right list
 * of the categories inside the chosen group, read from a JSON asset chosen by the "type" extra.
 * onCreate builds the orientation-to-group table and reads the "type" and "orientation" extras. It
 * then wires the back button, and initData loads the asset into cateDictory and builds both
 * adapters; the table must exist first because initData looks the orientation up in it. Tapping a
 * group swaps the right list through changeCategoryList. Tapping a category returns it to the
 * caller in a "category" extra with result code ILLCASE_CATEGORY_RESULT and closes the screen.
 */
package net.eltatra.doctor.activity.illcase;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.bean.ServiceCategory;
import net.eltatra.doctor.widget.body.BodyView;

import org.apache.http.util.EncodingUtils;

public class IllCaseCategoryActivity extends BaseActivity{
	
	/**
	 * Used both as the result code this screen sets and, by its callers, as their request code
	 * when they start it.
	 */
	public static final int ILLCASE_CATEGORY_RESULT = 9900;
	
	@FieldOrdinal(R.id.illcase_add_returnbtn)
	private ImageButton back_btn;
	
	@FieldOrdinal(R.id.illcase_body_category_list)
	private ListView bList;
	
	@FieldOrdinal(R.id.illcase_category_list)
	private ListView mList;
	
	
	/**
	 * Parsed asset contents; stays null when the asset cannot be opened or parsed, and then
	 * initData sets no adapter on either list.
	 */
	private ServiceCategory cateDictory;
	
	/**
	 * Categories shown in the right-hand list; replaced by the group's own list whenever a group
	 * is chosen.
	 */
	public List<String> cateList = new ArrayList<String>();
	
	private CategoryListAdapter mAdapter = null;
	private CategoryNameAdapter bAdapter = null;
	
	private String curType = BodyView.SELECT_TYPE_MALE;

	private String curOrientation = "常见";
	
	/**
	 * Maps the orientation extra (a "selected_*" id) to a group name, which is used both as a key
	 * of the asset's category map and as an entry of its group name list.
	 */
	private Map<String,String> relationship;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illcase_category);
		
		relationship = new HashMap<String, String>();
		relationship.put("selected_back", "背部");
		relationship.put("selected_waist", "腰部");
		relationship.put("selected_hip", "臀部");
		relationship.put("selected_neck", "颈部");
		relationship.put("selected_arm", "上肢");
		relationship.put("selected_hand", "手部");
		relationship.put("selected_chest", "胸部");
		relationship.put("selected_abdomen", "腹部");
		relationship.put("selected_crotch", "生殖部位");
		relationship.put("selected_leg", "腿部");
		relationship.put("selected_foot", "足部");
		relationship.put("selected_forehead", "头部");
		relationship.put("selected_eye", "眼部");
		relationship.put("selected_nose", "鼻部");
		relationship.put("selected_mouth", "口腔");
		relationship.put("selected_ear", "耳部");
		relationship.put("selected_submaxilla", "面部");
		relationship.put("selected_normal", "常见");
		relationship.put("selected_other", "血液");
		
		Intent intent = getIntent();
		if(intent!=null){
			// getStringExtra returns null for a missing extra, so an intent without "type" leaves
			// curType null, which initData treats like the male asset.
			curType = intent.getStringExtra("type");
			curOrientation = intent.getStringExtra("orientation");
		}
		
		initView();
		initData();
	}
	
	private void initData(){
		// Child and female types load their own asset; any other value, including null or empty,
		// loads maleCategory.
		if(curType!=null && !curType.equals("")){
			if(curType.equals(BodyView.SELECT_TYPE_CHILD)){
				loadConfig("childCategory");
			}else if(curType.equals(BodyView.SELECT_TYPE_FEMALE)){
				loadConfig("femaleCategory");
			}else{
				loadConfig("maleCategory");
			}
		}else{
			loadConfig("maleCategory");
		}
		
		if(cateDictory!=null){
			// Index of the highlighted group; stays -1 when no orientation was passed, so no row
			// is highlighted and the right list starts empty.
			int selected = -1;
			if(cateDictory.getCategoryNameList()!=null && cateDictory.getCategoryNameList().size()>0 ){
				if(curOrientation!=null && !curOrientation.equals("")){
					if(cateDictory.getCategoryMap()!=null){
						// Example: "selected_neck" yields its mapped group, whose list fills the
						// right pane and whose position in the name list becomes the highlighted
						// row; an id missing from the table falls back to the default group.
						String mCate = relationship.get(curOrientation);
						if(mCate!=null&&!mCate.equals("")){
							// Can be null if the JSON has no entry for this part. In that case the
							// right-hand adapter starts with an empty list (see below).
							cateList = cateDictory.getCategoryMap().get(mCate);
						}else{
							mCate="常见";
							cateList = cateDictory.getCategoryMap().get(mCate);
						}
						// indexOf gives -1 if the group name is absent from the name list, which
						// leaves no row highlighted.
						selected = cateDictory.getCategoryNameList().indexOf(mCate);
					}
				}
				
				bAdapter = new CategoryNameAdapter(cateDictory.getCategoryNameList());
				bAdapter.setSelectItem(selected);
				bList.setAdapter(bAdapter);
				bList.setSelection(selected);
				
				
				// Keeps the right adapter from calling size() on null when the chosen group has no
				// entry.
				if(cateList==null){
					cateList = new ArrayList<String>();
				}
				mAdapter = new CategoryListAdapter(cateList);
				mList.setAdapter(mAdapter);
				
			}
		}
	}
	
	
	/**
	 * Reads the whole asset "category/<fileSuffix>" into a byte array sized by available(),
	 * decodes it as UTF-8 and lets Gson map the JSON onto ServiceCategory. Any exception is
	 * printed and leaves cateDictory as it was; the stream is closed in finally either way.
	 */
	private void loadConfig(String fileSuffix) {
		if(fileSuffix!=null && !fileSuffix.equals("")){
			InputStream in = null;
			try {
				String res = "";
			    in = getResources().getAssets().open("category/" + fileSuffix);
			    int length = in.available();
			    byte [] buffer = new byte[length];
			    in.read(buffer);   
			    res = EncodingUtils.getString(buffer, "UTF-8");
			    Gson gs = new Gson();
			    cateDictory = gs.fromJson(res, new TypeToken<ServiceCategory>() {}.getType());
			} catch (Exception e) {
			    e.printStackTrace();
			} finally {
			    if(in!=null){
			        try {
			            in.close();
			        } catch (Exception e) {
			            e.printStackTrace();
			        }
			    }
			}
		}
		
	}
	
	
	private void initView(){
		back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	
	/**
	 * Swaps the right list to the named group's categories and scrolls it back to the top; a group
	 * with no entry in the map leaves the current list showing.
	 */
	private void changeCategoryList(String category){
		if(category!=null && !category.equals("")){
			if(cateDictory!=null && cateDictory.getCategoryMap()!=null){
				// Needs the right-hand adapter from initData; it is null only when the category
				// asset failed to load.
				if(mAdapter!=null){
					cateList = cateDictory.getCategoryMap().get(category);
					if(cateList!=null && mAdapter!=null && mList!=null){
						mAdapter.setData(cateList);
						mList.setSelection(0);
					}
				}
				
			}
		}
	}
	
	
	/**
	 * Left-hand adapter over the group names; selectItem holds the highlighted row, which is drawn
	 * with a white background.
	 */
	class CategoryNameAdapter extends BaseAdapter{
		
private List<String> categorys;
		
		public CategoryNameAdapter(List<String> categorys){
			this.categorys = categorys;
		}

		@Override
		public int getCount() {
			return categorys.size();
		}

		@Override
		public Object getItem(int position) {
			return categorys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private int selectItem = -1;

		public int getSelectItem() {
			return selectItem;
		}

		@Override
		public View getView(final int pos, View v, ViewGroup parent) {
			// Reuses a recycled row only when it already carries a holder; otherwise a fresh row
			// is inflated and tagged.
			if(v==null || v.getTag()==null){
				v = LayoutInflater.from(IllCaseCategoryActivity.this).inflate(R.layout.illcase_category_item, null);
				CategoryNameHolder holder = new CategoryNameHolder();
				holder.category = (TextView)v.findViewById(R.id.category_name);
				v.setTag(holder);
			}
			CategoryNameHolder tag = (CategoryNameHolder) v.getTag();
			String category = categorys.get(pos);
			tag.category.setText(category);
			if(pos == selectItem){
				v.setBackgroundColor(Color.WHITE);
			}else{
				v.setBackgroundColor(0x888888);
			}
			
			// The listener is set on every bind because a recycled row may now stand for a
			// different position.
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String category = categorys.get(pos);
					changeCategoryList(category);
					bAdapter.setSelectItem(pos);
					// Invalidating redraws every row, so the old highlight is cleared and the new
					// one painted.
					bAdapter.notifyDataSetInvalidated();
				}
			});
			return v;
		}
		
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}
		
		class CategoryNameHolder{
			private TextView category;
		}
		
	}
	
	
	
	/**
	 * Right-hand adapter; setData replaces the backing list and refreshes the rows in place.
	 */
	class CategoryListAdapter extends BaseAdapter{
		
		private List<String> categorys;
		
		public CategoryListAdapter(List<String> categorys){
			this.categorys = categorys;
		}
		
		public void setData(List<String> categorys){
			this.categorys = categorys;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return categorys.size();
		}

		@Override
		public Object getItem(int position) {
			return categorys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View v, ViewGroup parent) {
			if(v==null || v.getTag()==null){
				v = LayoutInflater.from(IllCaseCategoryActivity.this).inflate(R.layout.illcase_category_item, null);
				CategoryListHolder holder = new CategoryListHolder();
				holder.category = (TextView)v.findViewById(R.id.category_name);
				v.setTag(holder);
			}
			CategoryListHolder tag = (CategoryListHolder) v.getTag();
			final String category = categorys.get(pos);
			tag.category.setText(category);
			
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Hands the tapped category back to whichever activity started this one for a
					// result.
					String category = categorys.get(pos);
					Intent intent = new Intent();
					intent.putExtra("category", category);
					setResult(ILLCASE_CATEGORY_RESULT, intent);
					finish();
				}
			});
			return v;
		}
		
		
		
		class CategoryListHolder{
			private TextView category;
		}
		
	}

}
