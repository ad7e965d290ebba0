/*
 * Fills a ListView with one row per case record, taking each row's content from the record, its
 * author's profile and its attached images, and routing taps to the detail, profile and
 * consultation screens. getView reuses a holder cached in the row's tag and sets the history strip
 * from an index list read by the same position. It then paints the read state and fills the author
 * fields, either at once from the local friend store or after a background profile fetch. The case
 * list, index list and picture list are shared adapter state that each bind reads or replaces.
 * None of the setters calls notifyDataSetChanged, so callers must do that after changing data.
 */
package net.eltatra.doctor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.clinic.ClinicHomeActivity;
import net.eltatra.doctor.activity.clinic.ClinicVideoPublicNew;
import net.eltatra.doctor.activity.friend.FriendIntroduceActivity;
import net.eltatra.doctor.activity.friend.PatientIntroduceActivity;
import net.eltatra.doctor.activity.illcase.IllCaseNewDetailsActivity;
import net.eltatra.doctor.activity.illcase.PersonalIllCaseActivity;
import net.eltatra.doctor.activity.settings.DMineActivity;
import net.eltatra.doctor.activity.settings.PMineActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.CaseSync;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.bean.MediaRecord;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao.AffixDao;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.IllCaseInfoDao;
import net.eltatra.doctor.dao2.IllcaseAffixDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.database.DoctorDatabaseHelper;
import net.eltatra.doctor.task.PersonInfoTask;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.PrefsUtil;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.BitmapUtil2;
import net.eltatra.doctor.util2.FileUtils;
import net.eltatra.doctor.widget.CircularImage;
import net.eltatra.doctor.widget.RoundImageView;
import net.eltatra.doctor.widget.ViewPagerActivity;
import net.eltatra.doctor.widget.ninegrid.ImageInfo;
import net.eltatra.doctor.widget.ninegrid.NineGridView;
import net.eltatra.doctor.widget.ninegrid.preview.NineGridPreviewAdapter;

public class NewIllCaseListAdapter extends BaseAdapter {
    public Context context;
    private int layout;
    private List<IllCaseInfo> list;
    LayoutInflater inflater = null;
    private UserDao friendDao;
    private AffixDao illCaseAffixDao;
    /**
     * Current user id, read once in init; compared with a case's creator to tell the user's own
     * cases from others'.
     */
    private String dpnumber;
    /**
     * User type, read once in init; the value "doctor" selects the doctor branch of the
     * consultation button.
     */
    private String userType;
    private ProgressDialog dialog;
    private IllCaseInfoDao dao;
    private ArrayList<ImageInfo> infoList = new ArrayList<ImageInfo>();
    /**
     * Row mode: 0 makes clickView open the author's case list; 1 shows the author block only on
     * row 0, but only when an index list is present.
     */
    private int mType = 0;
    /**
     * Scratch slot overwritten by every getView call; it holds the author looked up for the last
     * bound row.
     */
    private User user = null;
    /**
     * Read by position, in parallel with list: each entry's hasNextIllcase and nextVersion drive
     * the history strip of the row at the same index.
     */
    private ArrayList<CaseSync.CaseEntry> mIndexList;
    /**
     * Rebuilt on each setRoundImageView2 call, so it holds the images of the most recently bound
     * row only.
     */
    private ArrayList<ImageInfo> mPicInfoList;

    Typeface tf = null;

    /**
     * init runs before mType is assigned, and mType keeps its default of 0 until this line.
     */
    public NewIllCaseListAdapter(Context context, int layout, int type, final ListView mPullDown) {
        init(context, layout);
        mType = type;
    }


    /**
     * The current user and user type are captured here only once, so a later change of login is
     * not seen by the consultation button. The header click and getUser read the preferences again
     * at click time.
     */
    private void init(Context context, int layout) {
        this.layout = layout;
        dialog = new ProgressDialog(context);
        dialog.setTitle("提示");
        dialog.setMessage("Loading...");
        list = new ArrayList<IllCaseInfo>();
        this.context = context;
        inflater = LayoutInflater.from(context);
        friendDao = new UserFriendDao();
        illCaseAffixDao = new IllcaseAffixDao();
        dao = new IllCaseInfoDao();
        dpnumber = PrefsHelper.getInstance().getCurrentUser();
        userType = PrefsHelper.getInstance().getUserType();
    }

    /**
     * The caller's list reference is stored, not copied, so later edits to it show up here, and
     * clearData empties the caller's list as well.
     */
    public void addData(List<IllCaseInfo> data) {
        this.list = data;

    }

    /**
     * Sets the index list together with the cases. Both are read by the same row position, so they
     * must be in the same order.
     */
    public void addData(List<IllCaseInfo> data, ArrayList<CaseSync.CaseEntry> indexList, int type) {
        this.mIndexList = indexList;
        this.list = data;
    }

    /**
     * Clears the shared list in place, which also empties the caller's list. mIndexList is left as
     * it was.
     */
    public void clearData() {
        list.clear();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids are not stable when the list changes.
        return position;
    }

    public List<IllCaseInfo> getList() {
        return list;
    }

    public void setList(List<IllCaseInfo> list) {
        this.list = list;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final ViewCache holder;
        if (null == convertView) {
            view = inflater.inflate(layout, parent, false);

        } else {
            view = convertView;

        }
        // getHolder binds the views once per inflated row and then reuses the holder stored in the
        // view's tag.
        holder = ViewCache.getHolder(view);

        Log.e("position", "position........." + position);
        final IllCaseInfo mIllCaseInfo = (IllCaseInfo) getItem(position);


        // With no index list, the history strip and the author block keep whatever visibility the
        // layout or the last recycled row left them with.
        if (mIndexList == null || mIndexList.size() <= 0) {

        } else {
            // In mode 1 the strip is hidden first, and the check below may show it again. The
            // author block shows on position 0 only, so every later row hides the avatar, name,
            // gender, age and city.
            if(mType==1){
                holder.tv_old_system.setVisibility(View.GONE);
                holder.old_time_text.setVisibility(View.GONE);
                holder.loadMore.setVisibility(View.GONE);
                if (0 == position) {
                    showView(holder.illcase_list_item_name, holder.illcase_list_item_gender,
                            holder.illcase_list_item_age, holder.illcase_list_item_city,holder.illcase_list_item_header);

                }else{
                    goneView(holder.illcase_list_item_header,holder.illcase_list_item_city,
                            holder.illcase_list_item_age,holder.illcase_list_item_gender,
                            holder.illcase_list_item_name);
                }
            }

            // Positions beyond the last index entry skip this check and keep the strip state set
            // above or left by recycling.
            if (position <= mIndexList.size()-1) {
                // A hasNextIllcase of 0 removes the strip and makes clickView invisible, so it
                // still takes up space. Any other value shows all four views.
                if (mIndexList.get(position).hasNextIllcase == 0) {
                    goneView(holder.tv_old_system, holder.old_time_text,
                            holder.loadMore);
                    invisibleView(holder.clickView);

                } else {
                    showView(holder.tv_old_system, holder.old_time_text,
                            holder.loadMore,holder.clickView);
                }
            }
        }

        try {

            // An isRead of 0 counts as unread and any other value as read. The icon is loaded
            // through Universal Image Loader from a drawable URI.
            if (list.get(position).getIsRead() == 0) {


                ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.message_noread_icon), holder.illcase_list_item_read_icon);
                holder.illcase_list_item_readtext.setText("未读");
                holder.illcase_list_item_readtext.setTextColor(context.getResources().getColor(R.color.unreadtext));
            } else {


                ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.message_read_icon), holder.illcase_list_item_read_icon);
                holder.illcase_list_item_readtext.setText("已读");
                holder.illcase_list_item_readtext.setTextColor(context.getResources().getColor(R.color.readtext));

            }


        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }


        // The case is looked up again by position at click time. If the list has changed since
        // binding, the click opens the author of whatever case now sits at that position.
        holder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mType == 0) {
                    IllCaseInfo mIllCaseInfo = list.get(position);
                    Intent intent = new Intent(context,
                            PersonalIllCaseActivity.class);
                    intent.putExtra("dpnumber", mIllCaseInfo.getCreateby());
                    context.startActivity(intent);
                }
            }
        });

        // These views are captured for the row click listener below, which updates them without
        // rebinding the row.
        final ImageView iview = holder.illcase_list_item_read_icon;
        final TextView unReadText = holder.illcase_list_item_readtext;
        Log.e("User-positon", "User-positon" + position);
        // Records which position this view was last bound to. The async callback compares it with
        // its own position and drops results for views that have since been recycled.
        holder.id = position;
        if (list.get(position).getCreateby() != null) {
            // The local friend store is tried first; a network profile task starts only when the
            // author is not found there. When the creator is null, the author fields keep their
            // recycled values.
            user = friendDao.getFriendById(list.get(position).getCreateby());
            if (user == null) {
                // Each bind of a row whose author is missing from the store starts a new task.
                PersonInfoTask mPersonInfoTask = new PersonInfoTask();
                mPersonInfoTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<User>() {

                    @Override
                    public void handle(User result) {
                        // For example, if row 3 starts a fetch and its view is reused for row 10
                        // before the result arrives, holder.id is then 10, so row 3's result is
                        // ignored.
                        if (result != null && holder.id == position) {

                            initDataUser(holder, result, position);
                        }
                    }
                });
                mPersonInfoTask.execute(list.get(position).getCreateby());
            } else {
                initDataUser(holder, user, position);
            }

        }


        // The case is marked read on screen, in memory and through the DAO before the detail
        // screen opens, so the row stays read without a reload.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.message_read_icon), iview);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                unReadText.setText("已读");
                unReadText.setTextColor(context.getResources().getColor(R.color.readtext));
                list.get(position).setIsRead(1);
                dao.updateIllCaseInfo(list.get(position));


                IllCaseInfo data = list.get(position);
                Intent detailIntent = new Intent(v.getContext(),
                        IllCaseNewDetailsActivity.class);
                detailIntent.putExtra("illcasebean", data);
                detailIntent.putExtra("imagersss", infoList);
                detailIntent.putExtra("illUser", getUser(data));
                detailIntent.putExtra("illcaseguid", data.getGuid());
                context.startActivity(detailIntent);
            }
        });


        try {

            // The font is reloaded from assets on every bind. On failure tf keeps its previous
            // value, which is null before the first successful load.
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/fzlth.ttf");
        } catch (Exception e) {

            e.printStackTrace();
        }

        try {
            // A row root that is not a ViewGroup raises a ClassCastException here, which is
            // caught, leaving fonts unchanged.
            initFont((ViewGroup) view);
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Doctors go to the clinic home for their own cases or for authors of user type 1, and
        // otherwise get the consultation dialog with type 0. Other users get the dialog with type
        // 1 for their own cases, and otherwise go to the clinic home.
        holder.clinilBT.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                IllCaseInfo ill = list.get(position);

                if ("doctor".equals(userType)) {

                    // The author lookup goes to a fresh DAO at click time, and author stays null
                    // when the case has no creator.
                    User author = ill.getCreateby() == null ? null : new UserFriendDao().getFriendById(ill.getCreateby());
                    if (dpnumber.equals(ill.getCreateby()) || (author != null && author.getUserType() == 1)) {
                        Intent clinicHomeIntent = new Intent(context, ClinicHomeActivity.class);
                        context.startActivity(clinicHomeIntent);

                    } else {

                        clickMeRewardOrStart(0, "选择您要发起会诊的类型", ill);

                    }


                } else {
                    if (dpnumber.equals(ill.getCreateby())) {
                        clickMeRewardOrStart(1, "选择您要悬赏会诊的类型", ill);

                    } else {
                        // The preference is written before the clinic home starts, so it is
                        // already stored when that screen opens.
                        PrefsUtil.putString(context, "clinicHomeCheck", "yuyue_doctor");
                        Intent clinicHomeIntent = new Intent(context, ClinicHomeActivity.class);
                        context.startActivity(clinicHomeIntent);
                    }

                }

            }
        });


        // measure(0, 0) passes an UNSPECIFIED spec, so the container reports its natural height.
        // The line is then sized to that height plus 80 px; for example, 200 becomes 280.
        holder.xianfu.measure(0, 0);
        int pHigh = holder.xianfu.getMeasuredHeight();
        lineHeight = pHigh + 40 + 40;

        ViewGroup.LayoutParams mParams = holder.xian.getLayoutParams();
        mParams.height = lineHeight;
        holder.xian.setLayoutParams(mParams);


        return view;
    }

    /**
     * Holds only the last computed height; each bind recomputes it.
     */
    private int lineHeight;

    private void goneView(View... view) {
        for (View temp : view) {
            temp.setVisibility(View.GONE);
        }
    }

    private void showView(View... view) {
        for (View temp : view) {
            temp.setVisibility(View.VISIBLE);
        }
    }

    private void invisibleView(View... view) {
        for (View temp : view) {
            temp.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Calls made with separate views resolve to the varargs overload; this one is used only when a
     * List is passed.
     */
    private void showView(List<View> list) {
        for (View temp : list) {
            temp.setVisibility(View.VISIBLE);
        }
    }

    /*查询illcase关联的用户信息*/
    private User getUser(IllCaseInfo illcase) {
        String createby = illcase.getCreateby();
        User user = null;
        if (createby != null && createby.equals(PrefsHelper.getInstance().getCurrentUser())) {
            user = friendDao.getFriendById(PrefsHelper.getInstance().getCurrentUser());
        } else {
            if (illcase.getCreateby() != null) {
                user = friendDao.getFriendById(illcase.getCreateby());
            }
        }
        return user;
    }

    /**
     * Called either straight from getView or from the profile task callback. It reads the case by
     * position, so position must still index the same case in list.
     */
    private void initDataUser(ViewCache holder, User friend, final int position) {
        final String fname;
        // A null real name falls back to the username; an empty real name is shown as it is.
        if (friend.getRealName() == null) {
            fname = friend.getUsername();
        } else {
            fname = friend.getRealName();
        }
        holder.illcase_list_item_name.setText(fname);

        holder.illcase_list_item_hospital.setText(list.get(position).getRemark());
        holder.illcase_list_item_disease.setText(list.get(position).getDiagnose());
        holder.illcase_list_item_medicine.setText(list.get(position).getIllProcess());
        try {
            // The case version is formatted as a timestamp, and one ParseException catch covers
            // both this and the history date.
            holder.illcase_list_item_time.setText(DateUtils.longToString(list.get(position).getVersion(), "yyyy-MM-dd HH:mm:ss"));

            // The history date comes from the index entry at the same position, and only when such
            // an entry exists.
            if(mIndexList != null && position <= mIndexList.size()-1) {
                if ((mIndexList != null && mIndexList.size() > 0)) {
                    holder.old_time_text.setText(DateUtils.longToString(mIndexList.get(position).nextVersion,
                            "yyyy-MM-dd HH:mm:ss"));
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String category = list.get(position).getCategory();
        // A null or empty category is shown as the fixed label "其他".
        if (category == null || category.equals("")) {
            category = "其他";
        }
        holder.illcase_list_item_category.setText(category);
        if (friend != null) {
            int location = friend.getLocation();
            // A new database helper is opened on every bind to turn the author's location id into
            // a city name.
            DoctorDatabaseHelper db = new DoctorDatabaseHelper(context, "publicdata");
            String cityname = db.getCityById(location);
            holder.illcase_list_item_city.setText(cityname);
        }

        if (friend != null) {
            int gender = friend.getGender();
            try {

                // Gender 1 gets the male icon, and any other value gets the female icon.
                if (gender == 1) {

                    Glide.with(context).load(R.drawable.sex_male).error(R.drawable.sex_male).
                            diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.illcase_list_item_gender);
                } else {
                    Glide.with(context).load(R.drawable.sex_female).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.illcase_list_item_gender);
                }


                if (friend != null) {

                    long mTime = System.currentTimeMillis();

                    String date = DateUtils.longToString(mTime, "yyyy");

                    String birdyear = DateUtils.longToString(friend.getBirthday(), "yyyy");

                    // Only calendar years are subtracted, so someone whose birthday falls later in
                    // the current year is shown one year older. A parse failure leaves the age
                    // text from the recycled row.
                    int age = Integer.parseInt(date) - Integer.parseInt(birdyear);

                    holder.illcase_list_item_age.setText(age + "岁");

                }
            } catch (Exception e) {

                e.printStackTrace();
            } catch (OutOfMemoryError e) {

                e.printStackTrace();
            }
        }

        // Clicking the avatar opens the user's own profile screen, chosen by user type, for their
        // own cases. For other authors it opens the friend intro for type 1 and the patient intro
        // for type 2, and does nothing for other types.
        holder.illcase_list_item_header.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The creator is non-null here, because this method is reached only after the null
                // check in getView.
                if (list.get(position).getCreateby().equals(PrefsHelper.getInstance().getCurrentUser())) {
                    if (PrefsHelper.getInstance().getUserType().equals("doctor")) {
                        Intent intent = IntentHelper.createIntent(v.getContext(), DMineActivity.class);
                        v.getContext().startActivity(intent);
                    } else if (PrefsHelper.getInstance().getUserType().equals("patient")) {
                        Intent intent = IntentHelper.createIntent(v.getContext(), PMineActivity.class);
                        v.getContext().startActivity(intent);
                    }
                } else {
                    UserDao mUserDao = new UserFriendDao();
                    String userId = list.get(position).getCreateby();
                    int type = mUserDao.getUserType(userId);
                    if (type == 1) {
                        Intent intent = IntentHelper.createIntent(v.getContext(), FriendIntroduceActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", userId);
                        intent.putExtras(bundle);
                        v.getContext().startActivity(intent);
                    } else if (type == 2) {
                        Intent intent = IntentHelper.createIntent(v.getContext(), PatientIntroduceActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", userId);
                        intent.putExtras(bundle);
                        v.getContext().startActivity(intent);
                    }
                }
            }
        });

        // A null affix list hides the picture block; otherwise setRoundImageView2 decides
        // visibility per affix.
        List<String> affixIdList = list.get(position).getAffixIdList();
        if (affixIdList == null) {
            holder.pic_group.setVisibility(View.GONE);
        } else {
            holder.pic_group.setVisibility(View.VISIBLE);
            setRoundImageView2(affixIdList, holder);
        }

        try {

            // Glide shows the default head drawable if loading fails. A null pointer on this line
            // is caught, leaving the recycled avatar.
            Glide.with(context).load(friend.getHeader()).error(R.drawable.head).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.illcase_list_item_header);
        } catch (NullPointerException e) {

            e.printStackTrace();
        }

    }

    /**
     * Per-row view holder stored in the row's tag. three_ll has no binding annotation, and the
     * binding class never sets it.
     */
    static class ViewCache {
        @BindView(R.id.illcase_list_item_age)
        TextView illcase_list_item_age;
        /**
         * Position this holder was last bound to; it is checked by the async profile callback.
         */
        int id;
        @BindView(R.id.illcase_list_item_header)
        CircularImage illcase_list_item_header;
        @BindView(R.id.illcase_list_item_name)
        TextView illcase_list_item_name;
        @BindView(R.id.illcase_list_item_now_time_text)
        TextView illcase_list_item_time;
        @BindView(R.id.symptom_text)
        TextView illcase_list_item_hospital;
        @BindView(R.id.morbidity_text)
        TextView illcase_list_item_medicine;
        @BindView(R.id.classification_text)
        TextView illcase_list_item_category;
        @BindView(R.id.judge_text)
        TextView illcase_list_item_disease;
        @BindView(R.id.illcase_list_item_sex)
        ImageView illcase_list_item_gender;
        @BindView(R.id.nineGrid)
        NineGridView nineGrid;
        LinearLayout three_ll;
        @BindView(R.id.rl_bg2)
        RelativeLayout pic_group;
        @BindView(R.id.illcase_list_item_readtext)
        TextView illcase_list_item_readtext;
        @BindView(R.id.illcase_list_item_address)
        TextView illcase_list_item_city;
        @BindView(R.id.old_time)
        TextView tv_old_system;
        @BindView(R.id.old_time_text)
        TextView old_time_text;
        @BindView(R.id.select_more)
        ImageView loadMore;
        @BindView(R.id.xian2)
        View xian;
        @BindView(R.id.rl_bg)
        RelativeLayout xianfu;
        @BindView(R.id.old_illcase_icon)
        ImageView old_illcase_icon;
        @BindView(R.id.clickView)
        RelativeLayout clickView;
        @BindView(R.id.clinilBT)
        LinearLayout clinilBT;
        @BindView(R.id.illcase_list_item_read_icon)
        ImageView illcase_list_item_read_icon;

        /**
         * On the first call for a view, the tag is empty, so the views are bound and the holder is
         * stored. Later calls return the same holder.
         */
        public static ViewCache getHolder(View view) {
            ViewCache cache = (ViewCache) view.getTag();
            if (cache == null) {
                cache = new ViewCache(view);
                view.setTag(cache);
            }
            return cache;

        }

        public ViewCache(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Both dialog buttons share one intent that already carries createType. The positive button
     * sends clinicType 1 and the negative sends 0. The author is resolved through getUser only
     * when a button is pressed.
     */
    public void clickMeRewardOrStart(int type, String message, final IllCaseInfo ill) {
        final Intent publishIntent = new Intent(context, ClinicVideoPublicNew.class);
        publishIntent.putExtra("createType", type);

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("提示");
        dialog.setMessage(message);
        dialog.setPositiveButton("视频会诊", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                publishIntent.putExtra("clinicType", 1);
                publishIntent.putExtra("user", getUser(ill));
                publishIntent.putExtra("illcase", ill);
                publishIntent.putExtra("ifclick", 3);
                context.startActivity(publishIntent);

            }
        });
        dialog.setNegativeButton("图文会诊", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                publishIntent.putExtra("clinicType", 0);
                publishIntent.putExtra("user", getUser(ill));
                publishIntent.putExtra("illcase", ill);
                publishIntent.putExtra("ifclick", 3);
                context.startActivity(publishIntent);
            }
        });
        AlertDialog ad = dialog.create();
        ad.show();
    }

    /**
     * Walks the view tree depth-first, gives tf to TextView-derived children and recurses into
     * nested groups. A null layout is a no-op.
     */
    protected void initFont(ViewGroup layout) {

        if (layout == null)
            return;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View mView = layout.getChildAt(i);
            if (mView instanceof TextView) {

                ((TextView) mView).setTypeface(tf);
            } else if (mView instanceof Button) {

                ((Button) mView).setTypeface(tf);
            } else if (mView instanceof EditText) {

                ((EditText) mView).setTypeface(tf);
            } else if (mView instanceof ViewGroup) {


                initFont((ViewGroup) mView);
            }
        }
    }


    /**
     * 加载病历附件图片到九宫格
     */
    public void setRoundImageView2(List<String> affixIds, ViewCache holder) {


        // One list gathers images from every affix, and the grid adapter is reset after each affix
        // that has images. An affix with no images, or one that throws, hides the block. For
        // example, with ids A (two images) then B (none), the grid holds A's two images but the
        // block ends hidden.
        if (affixIds != null) {
            holder.pic_group.setVisibility(View.VISIBLE);
            // The shared field is replaced here, so the previous row's list is dropped.
            mPicInfoList = new ArrayList<ImageInfo>();
            for (String affixId : affixIds) {
                try {

                    MediaRecord media = illCaseAffixDao.getAffixByGuid(affixId);
                    if (media != null && media.getImageList() != null && media.getImageList().size() > 0) {
                        for (int j = 0; j < media.getImageList().size(); j++) {
                            String imgPath = media.getImageList().get(j);
                            ImageInfo info = new ImageInfo();
                            info.setImgPath(imgPath);
                            info.setCreateDate(media.getCreateDate());
                            info.setCategory(media.getCategory());
                            info.setRemark(media.getRemark());
                            mPicInfoList.add(info);
                        }
                        NineGridPreviewAdapter mAdapter = new NineGridPreviewAdapter(context, mPicInfoList);
                        holder.nineGrid.setAdapter(mAdapter);
                    } else {
                        holder.pic_group.setVisibility(View.GONE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.pic_group.setVisibility(View.GONE);
                }

            }
        } else {
            holder.pic_group.setVisibility(View.GONE);
        }

    }

    /**
     * ImageView点击事件
     *
     * @param imgPath     展示的图片
     * @param infoEntitys 需要预览的图片
     */
    private void setRoundImageView(final String imgPath, final ArrayList<ImageInfo> infoEntitys, ViewCache holder) {
        RoundImageView imageView = null;

        for (int i = 0; i < this.mPicInfoList.size(); i++) {
        }

        if (!StringUtils.isNullOrBlank(imgPath)) {
            try {
                ImageLoader.getInstance().displayImage(imgPath,
                        imageView);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            // Opens the pager with the tapped path plus the full list, then applies the zoom-in
            // enter animation. The view's context must be an Activity for the cast.
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogUtils.logInfo(v.getContext().getClass().getName(), "path:" + imgPath);
                    Intent intent = IntentHelper.createIntent(
                            v.getContext(),
                            ViewPagerActivity.class);
                    intent.putExtra("imageSrc", imgPath);
                    intent.putExtra("images", infoEntitys);
                    v.getContext().startActivity(intent);
                    ((Activity) v.getContext()).overridePendingTransition(
                            R.anim.zoomin, 0);

                }
            });
        }

    }


    /**
     * Decodes an image path or URL off the main thread and sets it on an ImageView. The view is
     * held through a SoftReference, and the scale type defaults to CENTER_CROP.
     */
    public static class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private SoftReference<ImageView> reference;
        private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
        private String url;

        public BitmapWorkerTask(ImageView imageView) {
            this.reference = new SoftReference<ImageView>(imageView);
        }

        public BitmapWorkerTask(ImageView imageView, ImageView.ScaleType scaleType) {
            this.reference = new SoftReference<ImageView>(imageView);
            this.scaleType = scaleType;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                // A null or empty path returns null. http and https URLs are mapped through
                // FileUtils to a local file and decoded at high resolution within 700 by 700,
                // retrying at 500 by 500 on OutOfMemoryError. Other paths are decoded directly
                // within 700 by 700.
                if (params[0] != null && params[0].length() > 0) {
                    if (params[0].contains("http://") || params[0].contains("https://")) {
                        url = FileUtils.obtainFilePath(params[0]);
                    } else {
                        return BitmapUtil2.getImageFromFile(params[0], 700f, 700f);
                    }

                    try {
                        return BitmapUtil2.getImageFromFileWithHighResolution(url, 700f, 700f);
                    } catch (OutOfMemoryError e) {
                        try {
                            return BitmapUtil2.getImageFromFileWithHighResolution(url, 500f, 500f);
                        } catch (OutOfMemoryError e1) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The bitmap is applied only when decoding succeeded and the ImageView is still
            // reachable; the chosen scale type is set with it.
            if (bitmap != null) {
                final ImageView imageView = reference.get();
                if (imageView != null) {
                    SoftReference<Bitmap> bitmapSoftReference = new SoftReference<Bitmap>(bitmap);
                    imageView.setImageBitmap(bitmapSoftReference.get());
                    imageView.setScaleType(scaleType);
                }
            }
        }
    }
}
