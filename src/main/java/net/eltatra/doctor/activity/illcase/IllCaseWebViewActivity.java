/*
 * Shows one stored illness case, picked by the "illcaseguid" extra, on two swipeable pages: a
 * description page and a discussion page with comments. onCreate inflates both pages and starts
 * two tasks: a download task whose handler fills the description page through initViewByData, and
 * a comments task whose handler builds the discussion page through initCommentsView. initView
 * wires the title tabs, the back button and, for the case's creator only, an edit/delete menu. The
 * fields guid, hospital, office, illdate, num1, num2 and currentUserId are filled during loading,
 * read by click listeners and partly replaced by onActivityResult.
 */
package net.eltatra.doctor.activity.illcase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.eltatra.d2p.doctor.beans.IllCaseAffix;
import net.eltatra.d2p.doctor.beans.IllCaseComments;
import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.d2p.doctor.beans.IllCaseUserInfo;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.adapter.IllCaseAffixAdapter;
import net.eltatra.doctor.adapter.IllCaseListAdapter;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.dao.IllCaseAffixDao;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.dao.IllCaseUserInfoDao;
import net.eltatra.doctor.dao.impl.IllCaseAffixDaoImpl;
import net.eltatra.doctor.dao.impl.IllCaseCommentsDaoImpl;
import net.eltatra.doctor.dao.impl.IllCaseInfoDaoImpl;
import net.eltatra.doctor.dao.impl.IllCaseUserInfoDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.dialog.ListDialog;
import net.eltatra.doctor.entity.ImageInfoEntity;
import net.eltatra.doctor.entity.KeyValuePair;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.IllCaseCommentsSyncToServerTask;
import net.eltatra.doctor.task.network.IllCaseCommentsTask;
import net.eltatra.doctor.task.network.IllCaseDeleteTask;
import net.eltatra.doctor.task.network.IllCaseDownLoadTask;
import net.eltatra.doctor.task.network.IllCaseSyncDownLoadByIdTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.CommonsLog;
import net.eltatra.doctor.utils.DateUtils;
import net.eltatra.doctor.utils.DimensionUtils;
import net.eltatra.doctor.widget.AsyncImageView;
import net.eltatra.doctor.widget.TipedInput;
import net.eltatra.doctor.widget.ViewPagerActivity;

/**
 * 病例Web展示
 */
public class IllCaseWebViewActivity extends BaseActivity {

    /**
     * Class-wide logger; in this class it is only called from the comments task's completion
     * handler.
     */
    private static CommonsLog logger = CommonsLog.getLog(IllCaseWebViewActivity.class);

    /**
     * Shared DAO that initViewByData, initView and loadView use to read the case by guid from
     * local storage.
     */
    IllCaseInfoDao infoDao = new IllCaseInfoDaoImpl();
    /**
     * Only loadView reads patient details through this DAO; initViewByData creates its own
     * IllCaseUserInfoDaoImpl.
     */
    IllCaseUserInfoDao caseUserInfoDao = new IllCaseUserInfoDaoImpl();
    private ImageButton illcase_view_more;

    /**
     * The pager's item index follows the order of the views list in onCreate: 0 is the description
     * page and 1 is the discussion page.
     */
    private ViewPager viewPager;// 页卡内容
    private TextView tv_title1;
    private TextView tv_title2;
    /**
     * Case id from the "illcaseguid" extra; while it is null or blank, nothing is downloaded and
     * initView leaves the more button without a listener.
     */
    String guid = null;
    /**
     * hospital, office, illdate, num1 and num2 start as empty strings, are overwritten from the
     * stored case in initViewByData and from result extras in onActivityResult, and are read when
     * the detail row is tapped; the getters or extras can leave null in them.
     */
    private String hospital = "";
    private String office = "";
    private String illdate = "";
    private String num1 = "";
    private String num2 = "";
    /**
     * Holds the case's getInfoid value, not the logged-in user; it is used to look up the patient
     * row and is passed on as the "userid" extra.
     */
    private String currentUserId = null;
    /**
     * Kept as a field because loadData's asynchronous handlers fill this page after onCreate has
     * returned.
     */
    private View contentView = null;

    /**
     * Builds the two pages, starts loading, then sets up the pager, its titles and the page-change
     * colouring.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illcase_view_v2);
        viewPager = (ViewPager) findViewById(R.id.illcase_view_viewpager);

        // The order of adds fixes the page indices that titles, onPageSelected,
        // TitleOnClickListenr and setCurrentItem(1) rely on.
        final List<View> views = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent because the adapter attaches each page to the pager in
        // instantiateItem.
        contentView = inflater.inflate(R.layout.activity_illcase_view_content, null);
        final View commentsView = inflater.inflate(R.layout.activity_illcase_view_comments, null);
        // 将要分页显示的View装入数组中
        views.add(contentView);
        views.add(commentsView);

        Intent intent = getIntent();
        guid = intent.getStringExtra("illcaseguid");
        String from = intent.getStringExtra("from");
        // Without a case id, neither the case nor its comments are fetched, and both pages stay as
        // inflated.
        if(guid!=null){
            loadData(guid);
            // The handler ignores the Boolean result and always builds the list from local
            // storage, so comments already stored are shown even if the fetch fails.
            IllCaseCommentsTask commentsTask = new IllCaseCommentsTask();
            commentsTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Boolean>() {
                @Override
                public void handle(Boolean result) {
                    logger.info("init comments list");
                    initCommentsView(commentsView);
                }
            });
            AsyncTaskUtils.execute(commentsTask, guid);
        }
        // initView reads the case from local storage at once, so it sees whatever is stored before
        // the download task's handler runs.
        initView();
        // 页卡标题集合
        final List<String> titles = new ArrayList<>();
        titles.add("病情描述");
        titles.add("病历讨论");

        // 填充ViewPager的数据适配器
        PagerAdapter pagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView(views.get(position));
            }

            @Override
            public CharSequence getPageTitle(int position) {

                return titles.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ((ViewPager) container).addView(views.get(position));

                return views.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Recolours the two tab titles and their underline cursors on each page change: the
        // selected tab gets orange rgb(255,93,28) text and underline, the other gets black text
        // and a light-grey (238) underline.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The views are looked up again on every call rather than cached.
                ImageView cursor1 = (ImageView)findViewById(R.id.cursor);
                TextView text1 = (TextView)findViewById(R.id.text1);
                ImageView cursor2 = (ImageView)findViewById(R.id.cursor1);
                TextView text2 = (TextView)findViewById(R.id.text2);
                // Any position other than 0 (only 1 here) highlights the second tab.
                if (position == 0){
                    cursor2.setBackgroundColor(Color.rgb(238, 238, 238));
                    cursor1.setBackgroundColor(Color.rgb(255, 93, 28));
                    text1.setTextColor(Color.rgb(255, 93, 28));
                    text2.setTextColor(Color.rgb(0, 0, 0));
                }else {
                    cursor1.setBackgroundColor(Color.rgb(238, 238, 238));
                    cursor2.setBackgroundColor(Color.rgb(255, 93, 28));
                    text1.setTextColor(Color.rgb(0, 0, 0));
                    text2.setTextColor(Color.rgb(255, 93, 28));
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Any non-blank "from" extra opens the discussion page, whatever its value; for example
        // "from"="notify" selects page 1.
        if(StringUtils.isNotBlank(from)){
            viewPager.setCurrentItem(1);
        }
    }


    /**
     * Fills the discussion page: one row per comment from local storage, then a text box whose
     * send button stores a new comment, queues it for the server and shows it. Every row is
     * inserted at index 0, so rows appear in reverse of the DAO's order; DAO order A, B, C is
     * shown as C, B, A, and a newly sent comment lands on top.
     */
    private void initCommentsView(final View view){
        List<IllCaseComments> commentslist = new IllCaseCommentsDaoImpl().getCommentsListByCaseId(guid);
        final LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.illcase_comments_list);
        if(commentslist!=null){
            for(IllCaseComments illCaseComments : commentslist){
                // Each comment gets its own row view, inflated without a parent and attached by
                // addView below.
                View itemView = LayoutInflater.from(view.getContext()).inflate(R.layout.item_illcase_comments, null);
                ((TextView)itemView.findViewById(R.id.illcase_comments_item_data)).setText(illCaseComments.getData());
                // createAt holds epoch milliseconds as a decimal string; a value that is not
                // numeric makes Long.parseLong throw NumberFormatException, which is not caught in
                // this loop.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                String date = simpleDateFormat.format(new Date(Long.parseLong(illCaseComments.getCreateAt())));
                ((TextView)itemView.findViewById(R.id.illcase_comments_item_date)).setText(date);
                // The author is resolved by createBy through getFriendById; the name and avatar
                // are set only when a user comes back, and the avatar only for a non-empty header
                // path.
                User userInfo = new UserDaoImpl().getFriendById(illCaseComments.getCreateBy());
                if(userInfo!=null){
                    ((TextView)itemView.findViewById(R.id.illcase_comments_item_username)).setText(userInfo.getRealName());
                    AsyncImageView headerImageView = (AsyncImageView) itemView.findViewById(R.id.illcase_comments_item_header);
                    if(userInfo.getHeader()!=null&&userInfo.getHeader().length()>0){
                        headerImageView.setImagePath(userInfo.getHeader());
                    }
                }
                // A stored comment is shown even when getFriendById finds no author.
                linearLayout.addView(itemView, 0);
            }
        }
        // Two send buttons share one slot: the plain one is visible while the text is blank, the
        // highlighted one while it holds non-blank text.
        final EditText illcase_comments_text = (EditText) view.findViewById(R.id.illcase_comments_text);
        final ImageButton illcase_comments_addbtn = (ImageButton) view.findViewById(R.id.illcase_comments_addbtn);
        final ImageButton illcase_comments_addbtnfoc = (ImageButton) view.findViewById(R.id.illcase_comments_addbtnfoc);

        illcase_comments_text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text of only spaces, such as "   ", counts as blank and keeps the plain button
                // showing.
                if(s!=null&&StringUtils.isNotBlank(s.toString())){
                    illcase_comments_addbtn.setVisibility(View.GONE);
                    illcase_comments_addbtnfoc.setVisibility(View.VISIBLE);
                }else{
                    illcase_comments_addbtn.setVisibility(View.VISIBLE);
                    illcase_comments_addbtnfoc.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only the highlighted button gets a click listener here, so sending needs non-blank text
        // already typed.
        view.findViewById(R.id.illcase_comments_addbtnfoc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The text box is looked up again by id; it is the same view as
                    // illcase_comments_text above.
                    String commentText = ((EditText) view.findViewById(R.id.illcase_comments_text)).getText().toString();
                    if(StringUtils.isNotBlank(commentText)){
                        ((EditText)view.findViewById(R.id.illcase_comments_text)).getText().clear();
                        IllCaseComments comments = new IllCaseComments();
                        // Stored as a millisecond string so the row below can parse it the same
                        // way as stored comments.
                        comments.setCreateAt(String.valueOf(new Date().getTime()));
                        comments.setCreateBy(AppUtils.getInstance().getCurrentUser());
                        comments.setData(commentText);
                        // A new GUID is generated for each comment, and target links the comment
                        // to this case's guid.
                        comments.setGuid(StringUtils.generateGUID());
                        comments.setTarget(guid);
                        // The comment is written locally first and then handed to the sync task,
                        // which gets an empty argument array; the row is shown whatever the sync
                        // outcome is.
                        new IllCaseCommentsDaoImpl().insertComments(comments);
                        IllCaseCommentsSyncToServerTask synctask = new IllCaseCommentsSyncToServerTask(comments);
                        AsyncTaskUtils.execute(synctask, new String[0]);
                        View itemView = LayoutInflater.from(view.getContext()).inflate(R.layout.item_illcase_comments, null);
                        ((TextView)itemView.findViewById(R.id.illcase_comments_item_data)).setText(comments.getData());
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                        String date = simpleDateFormat.format(new Date(Long.parseLong(comments.getCreateAt())));
                        ((TextView)itemView.findViewById(R.id.illcase_comments_item_date)).setText(date);
                        User userInfo = new UserDaoImpl().getFriendById(comments.getCreateBy());
                        if(userInfo!=null){
                            ((TextView)itemView.findViewById(R.id.illcase_comments_item_username)).setText(userInfo.getRealName());
                            AsyncImageView headerImageView = (AsyncImageView) itemView.findViewById(R.id.illcase_comments_item_header);
                            if(userInfo.getHeader()!=null&&userInfo.getHeader().length()>0){
                                headerImageView.setImagePath(userInfo.getHeader());
                            }
                        }
                        // Like stored comments, a freshly sent one is shown even when the author
                        // lookup returns null.
                        linearLayout.addView(itemView, 0);
                    }
                }catch(Exception e){
                    // Any failure is only printed; when it happens after the clear, the typed text
                    // is gone and no row is added.
                    e.printStackTrace();
                }
             }
        });
    }

    /**
     * Fills the description page from the stored case: text fields, the detail and patient summary
     * rows, and a thumbnail strip of attached images. It also records the values that the two row
     * click listeners pass on.
     */
    private void initViewByData(View view){
        // The case is read again from local storage, so it reflects whatever the download task or
        // sync task stored.
        IllCaseInfo illCaseInfo = IllCaseInfo.of(infoDao.getIllCaseInfoById(guid));
        // Set before the patient lookup below, which depends on it.
        currentUserId = illCaseInfo.getInfoid();
        ((EditText)view.findViewById(R.id.illcase_view_remark)).setText(illCaseInfo.getRemark());
        ((EditText)view.findViewById(R.id.illcase_view_diagnose)).setText(illCaseInfo.getDiagnose());
        ((EditText)view.findViewById(R.id.illcase_view_illprocess)).setText(illCaseInfo.getIllProcess());
        hospital = illCaseInfo.getHospital();
        office = illCaseInfo.getOffice();
        try {
            // If formatting throws ParseException, illdate keeps its previous value, which is ""
            // on first load.
            illdate = DateUtils.longToString(illCaseInfo.getIlldate(), "yyyy-MM-dd");
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        num1 = illCaseInfo.getNum1();
        num2 = illCaseInfo.getNum2();
        // When only one part is null, it is shown as empty text.
        if(hospital != null || office != null){
            ((TextView)view.findViewById(R.id.illcase_add_detailinfo_btntxt)).setText(StringUtils.NullToString(hospital) + " " + StringUtils.NullToString(office));
        }
        // The patient name is shown only when the record exists and its toShortString is non-null.
        IllCaseUserInfo userInfo = new IllCaseUserInfoDaoImpl().getInfoById(currentUserId);
        if(userInfo!=null&&userInfo.toShortString()!=null){
            ((TextView)view.findViewById(R.id.illcase_add_userinfo_btntxt)).setText(userInfo.getUsername());
        }
        // For each attachment id, only an attachment whose image list is non-empty and whose first
        // path is non-blank adds thumbnails; after that check every path in its list is used,
        // including later blank ones.
        if (illCaseInfo.getAffixIdList() != null && illCaseInfo.getAffixIdList().size() > 0) {
            List<String> affixIds = illCaseInfo.getAffixIdList();
            IllCaseAffixDao affixDao = new IllCaseAffixDaoImpl();
            LinearLayout affixContainer = (LinearLayout)view.findViewById(R.id.illcase_affix_container);
            ArrayList<String> list = new ArrayList<String>();
            // One list shared by all thumbnail listeners; the loops finish before any tap, so
            // every click gets the full set of images.
            final ArrayList<ImageInfoEntity> infoList = new ArrayList<ImageInfoEntity>();
            for(String affixId : affixIds){
                // Each attachment is read by its guid, and getImageList is called on the result
                // without a null check.
                IllCaseAffix affix = affixDao.getAffixByGuid(affixId);
                if(affix.getImageList()!=null&&affix.getImageList().size()>0&&StringUtils.isNotBlank(affix.getImageList().get(0))){
                    final int size = affix.getImageList().size();
                    // One ImageInfoEntity and one thumbnail per image path, each carrying the
                    // attachment's date, category and remark.
                    for(int i = 0; i<size; i++){
                        ImageInfoEntity info = new ImageInfoEntity();
                        info.setImgPath(affix.getImageList().get(i));
                        info.setCreateDate(affix.getCreateDate());
                        info.setCategory(affix.getCategory());
                        info.setRemark(affix.getRemark());
                        infoList.add(info);
                        list.add(affix.getImageList().get(i));
                        ImageView imageView = new ImageView(this);
                        // Each thumbnail is an 80 dp square with 10 dp left and right margins,
                        // converted to pixels for the current screen.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DimensionUtils.convertDipToPixels(getResources(),80), DimensionUtils.convertDipToPixels(getResources(),80));
                        layoutParams.setMargins(DimensionUtils.convertDipToPixels(getResources(), 10), 0, DimensionUtils.convertDipToPixels(getResources(), 10), 0);
                        imageView.setLayoutParams(layoutParams);
                        // Captured per image so each thumbnail opens the viewer at its own path.
                        final String imgSrc = affix.getImageList().get(i);
                        // Opens ViewPagerActivity with the tapped path as "imageSrc" and the whole
                        // list as "images", using a zoom-in enter animation.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = IntentManager.createIntent(v.getContext(), ViewPagerActivity.class);
                                intent.putExtra("imageSrc", imgSrc);
                                intent.putExtra("images", infoList);
                                v.getContext().startActivity(intent);
                                ((Activity)v.getContext()).overridePendingTransition(R.anim.zoomin, 0);
                            }
                        });
                        // The image is loaded off the UI thread into this ImageView by the list
                        // adapter's ImageTask, keyed by the path.
                        IllCaseListAdapter.ImageTask imageTask = new IllCaseListAdapter.ImageTask(imageView);
                        AsyncTaskUtils.execute(imageTask, affix.getImageList().get(i));
                        affixContainer.addView(imageView);
                    }
                }
            }
        }
        // The detail row opens IllCaseDetailsActivity read-only ("editable" false) with the
        // current field values.
        RelativeLayout editDetailsBtn = (RelativeLayout)view.findViewById(R.id.illcase_add_detailinfo);
        editDetailsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), IllCaseDetailsActivity.class);
                intent.putExtra("editable", false);
                intent.putExtra("hospital", hospital);
                intent.putExtra("office", office);
                intent.putExtra("illdate", illdate);
                // num1 and num2 are sent under both the numtype and the num keys.
                intent.putExtra("numtype1", num1);
                intent.putExtra("numtype2", num2);
                intent.putExtra("num1", num1);
                intent.putExtra("num2", num2);
                startActivity(intent);
            }
        });
        // The patient row opens IllCaseUserEditActivity read-only for the case's info id.
        RelativeLayout editUserButton = (RelativeLayout)view.findViewById(R.id.illcase_add_userinfo);
        editUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), IllCaseUserEditActivity.class);
                intent.putExtra("editable", false);
                intent.putExtra("userid", currentUserId);
                startActivity(intent);
            }
        });
    }



    /**
     * Only calls through to the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Takes back edited detail values: results without data are ignored, and resultCode is not
     * checked, so any result with data and this request code updates the fields.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case IllCaseDetailsActivity.ILLCASE_DETAIL_ADD_RESULT:
                // Only these five values are replaced.
                hospital = data.getStringExtra("hospital");
                office = data.getStringExtra("office");
                illdate = data.getStringExtra("illdate");
                num1 = data.getStringExtra("num1");
                num2 = data.getStringExtra("num2");
                if (hospital != null || office != null) {
                    ((TextView) findViewById(R.id.illcase_add_detailinfo_btntxt)).setText(hospital + " " + office);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Wires the tab titles, the back button and the creator-only more menu.
     */
    private void initView() {
        tv_title1 = (TextView) findViewById(R.id.text1);
        tv_title2 = (TextView) findViewById(R.id.text2);
        // Each title tap selects its own page, 0 or 1.
        tv_title1.setOnClickListener(new TitleOnClickListenr(0));
        tv_title2.setOnClickListener(new TitleOnClickListenr(1));
        illcase_view_more = (ImageButton)findViewById(R.id.illcase_view_more);
        // With a non-blank guid, the case is read from local storage right away; a case missing
        // there or lacking a creator hides the button.
        if(StringUtils.isNotBlank(guid)){
            IllCaseInfo info = IllCaseInfo.of(infoDao.getIllCaseInfoById(guid));
            // Only the user whose id equals the case's createby gets the menu; for anyone else the
            // button is hidden.
            if(info.getCreateby()!=null && info.getCreateby().equals(AppUtils.getInstance().getCurrentUser())){
                illcase_view_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog reports the chosen item's index as the pair value: 0 for
                        // edit, 1 for delete.
                        ListDialog dialog = new ListDialog(IllCaseWebViewActivity.this, "", net.eltatra.doctor.utils.StringUtils.packKeyValuePairArray(new String[]{"编辑", "删除"}));
                        dialog.show();
                        dialog.setOnItemsSelectListener(new ListDialog.OnItemsSelectListener() {
                            @Override
                            public void hander(KeyValuePair<String, Integer> pair) {
                                if(pair.getValue()==0){
                                    // Edit hands the case id to IllCaseAddActivity as "caseId" and
                                    // closes this screen.
                                    Intent editIntent = IntentManager.createIntent(IllCaseWebViewActivity.this, IllCaseAddActivity.class);
                                    editIntent.putExtra("caseId", guid);
                                    startActivity(editIntent);
                                    IllCaseWebViewActivity.this.finish();
                                }else if(pair.getValue()==1){
                                    // Delete first asks for confirmation; only a confirmed choice
                                    // starts the delete task.
                                    ConfirmDialog confirmDialog = new ConfirmDialog(IllCaseWebViewActivity.this, "提示", "确定要删除该病历吗？");
                                    confirmDialog.setOnConfirmHandler(new ConfirmDialog.OnConfirmHandler() {
                                        @Override
                                        public void handle() {
                                            IllCaseDeleteTask deleteTask = new IllCaseDeleteTask();
                                            // The Boolean result is not checked: after the task
                                            // finishes, both the UPDATE_ILL and ILLCASE_DELETE
                                            // broadcasts go out and the screen closes.
                                            deleteTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Boolean>() {
                                                @Override
                                                public void handle(Boolean result) {
                                                    IllCaseWebViewActivity.this.sendBroadcast(new Intent(Actions.UPDATE_ILL));
                                                    sendBroadcast(new Intent(Actions.ILLCASE_DELETE));
                                                    IllCaseWebViewActivity.this.finish();
                                                }
                                            });
                                            AsyncTaskUtils.execute(deleteTask, guid);
                                        }
                                    });
                                    confirmDialog.show();
                                }
                            }
                        });

                    }
                });
            }else{
                illcase_view_more.setVisibility(View.GONE);
            }
        }

        // The back control only closes this screen.
        findViewById(R.id.about_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IllCaseWebViewActivity.this.finish();
            }
        });

    }

    /**
     * Fills a TipedInput form from the stored case by looking the inputs up on the activity. Every
     * step depends on a non-blank guid.
     */
    private void loadView() {
        if(StringUtils.isNotBlank(guid)){
            IllCaseInfo info = IllCaseInfo.of(infoDao.getIllCaseInfoById(guid));

            TipedInput hospital = (TipedInput)findViewById(R.id.illcase_add_hospital);
            hospital.setText(info.getHospital());

            TipedInput office = (TipedInput)findViewById(R.id.illcase_add_office);
            office.setText(info.getOffice());

            TipedInput illdate = (TipedInput)findViewById(R.id.illcase_add_illdate);
            // Dates are formatted as year-month-day with the Chinese locale.
            SimpleDateFormat dateformat1=new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            // An illdate of 0 is treated as unset and shows today's date.
            if(info.getIlldate() == 0){
                illdate.setText(dateformat1.format(new Date()));
            }else{
                illdate.setText(dateformat1.format(new Date(info.getIlldate())));
            }


            TipedInput numType1 = (TipedInput)findViewById(R.id.illcase_add_numtype1);
            numType1.setText(info.getNumtype1());

            TipedInput numType2 = (TipedInput)findViewById(R.id.illcase_add_numtype2);
            numType2.setText(info.getNumtype2());

            TipedInput num1 = (TipedInput)findViewById(R.id.illcase_add_num1);
            num1.setText(info.getNum1());

            TipedInput num2 = (TipedInput)findViewById(R.id.illcase_add_num2);
            num2.setText(info.getNum2());

            TipedInput diagnose = (TipedInput)findViewById(R.id.illcase_add_diagnose);
            diagnose.setText(info.getDiagnose());

            TipedInput remark = (TipedInput)findViewById(R.id.illcase_add_remark);
            remark.setText(info.getRemark());

            TipedInput illprocess = (TipedInput)findViewById(R.id.illcase_view_illprocess);
            illprocess.setText(info.getIllProcess());

            // A non-null attachment list, even an empty one, hides the no-media tip and shows the
            // list; the patient block below is filled only inside this branch, so a case with a
            // null list never shows it.
            if(info.getAffixIdList()!=null){

                findViewById(R.id.illcase_view_nomediatip).setVisibility(View.GONE);

                findViewById(R.id.illcase_affix_list).setVisibility(View.VISIBLE);

                List<IllCaseAffix> affixs = new ArrayList<IllCaseAffix>();
                IllCaseAffixDao affixDao = new IllCaseAffixDaoImpl();
                // Attachments are read one by one in id order and handed to IllCaseAffixAdapter.
                for(String affixId : info.getAffixIdList()){
                    affixs.add(affixDao.getAffixByGuid(affixId));
                }

                ListView listView = (ListView)findViewById(R.id.illcase_affix_list);
                IllCaseAffixAdapter adapter = new IllCaseAffixAdapter(this);
                adapter.setAffixlist(affixs);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // Called after the adapter is set so the height is measured from the new rows.
                DimensionUtils.setListViewHeightBasedOnChildren(listView);

                if(info.getInfoid()!=null){
                    IllCaseUserInfo userInfo = null;
                    // A lookup failure is only printed; userInfo stays null and the patient block
                    // stays hidden.
                    try {
                        userInfo = caseUserInfoDao.getInfoById(info.getInfoid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(userInfo != null){
                        TipedInput infousername = (TipedInput)findViewById(R.id.illcase_add_edit_user_realname);
                        infousername.setText(userInfo.getUsername());

                        TipedInput infophoneInput = (TipedInput) findViewById(R.id.illcase_add_edit_user_phone);
                        infophoneInput.setText(userInfo.getPhone());

                        TipedInput infotelInput = (TipedInput) findViewById(R.id.illcase_add_edit_user_tel);
                        infotelInput.setText(userInfo.getTel());

                        TipedInput infoemail = (TipedInput) findViewById(R.id.illcase_add_edit_user_email);
                        infoemail.setText(userInfo.getEmail());

                        TipedInput infoJob = (TipedInput) findViewById(R.id.illcase_add_edit_user_job);
                        infoJob.setText(userInfo.getJob());

                        TipedInput infoIntro = (TipedInput) findViewById(R.id.illcase_add_edit_user_intro);
                        infoIntro.setText(userInfo.getIntropeople());

                        TipedInput infoAddressInput = (TipedInput) findViewById(R.id.illcase_add_edit_user_address);
                        infoAddressInput.setText(userInfo.getAddress());

                        TipedInput infoRemarkInput = (TipedInput) findViewById(R.id.illcase_add_edit_user_remark);
                        infoRemarkInput.setText(userInfo.getRemark());

                        // The patient block becomes visible only after all its inputs are filled.
                        LinearLayout outlayout = (LinearLayout)findViewById(R.id.illcase_userinfo);
                        outlayout.setVisibility(View.VISIBLE);
                    }
                }
            }else{
                findViewById(R.id.illcase_view_nomediatip).setVisibility(View.VISIBLE);
                findViewById(R.id.illcase_affix_list).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs IllCaseDownLoadTask for the case: a non-null result means the case is already present,
     * so it shows a toast and fills the page. A null result starts IllCaseSyncDownLoadByIdTask,
     * which toasts on success and fills the page either way. The parameter shadows the field but
     * gets the same value from onCreate.
     */
    private void loadData(final String guid){
        IllCaseDownLoadTask task = new IllCaseDownLoadTask();
        task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<IllCaseInfo>() {
            @Override
            public void handle(IllCaseInfo result) {
                if(result == null){
                    IllCaseSyncDownLoadByIdTask downloadTask = new IllCaseSyncDownLoadByIdTask();
                    // The pre-execute handler does nothing.
                    downloadTask.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
                        @Override
                        public void handle() {

                        }
                    });
                    downloadTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Boolean>() {
                        @Override
                        public void handle(Boolean result) {
                            if (result) {
                                Toast.makeText(IllCaseWebViewActivity.this, "病历已下载!", Toast.LENGTH_LONG).show();
                            }
                            // The page is filled even when the download reports false, from
                            // whatever is stored locally.
                            initViewByData(contentView);
                        }
                    });
                    // This second task is started with its own execute rather than through
                    // AsyncTaskUtils.
                    downloadTask.execute(guid);
                }else{
                    Toast.makeText(IllCaseWebViewActivity.this, "病历已存在!", Toast.LENGTH_LONG).show();
                    initViewByData(contentView);
                }
            }
        });
        AsyncTaskUtils.execute(task, guid);
    }

    /**
     * 头标点击监听
     */
    private class TitleOnClickListenr implements View.OnClickListener {

        /**
         * Page index this title selects: 0 for the description, 1 for the discussion.
         */
        private int index = 0;

        public TitleOnClickListenr(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * On any broadcast it receives, it closes this screen without reading the intent.
     */
    private class IllCaseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            IllCaseWebViewActivity.this.finish();
        }
    }

}
