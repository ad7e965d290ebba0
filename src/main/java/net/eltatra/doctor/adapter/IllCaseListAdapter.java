/*
 * Binds a list of illness-case records to row views for a ListView. For each row it finds the case
 * creator through a user DAO and fills in the name, avatar, gender, age, city, dates and category.
 * It also lays out up to six thumbnails from the case's affix records in a two-row grid. Callers
 * supply rows through addData or setList, which replace the backing list by reference, and addData
 * can also take a list of CaseSync.CaseEntry matched to rows by position that drives the
 * older-version labels. The mType mode set at construction decides whether the author block shows
 * only above the first row (1) and whether the clickView tap navigates (0). Taps on a row, avatar,
 * clickView or thumbnail open the detail, profile, personal case list or image viewer screens.
 */
package net.eltatra.doctor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.friend.FriendIntroduceActivity;
import net.eltatra.doctor.activity.friend.PatientIntroduceActivity;
import net.eltatra.doctor.activity.illcase.IllCaseNewDetailsActivity;
import net.eltatra.doctor.activity.illcase.PersonalIllCaseActivity;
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
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.widget.CircularImage;
import net.eltatra.doctor.widget.RoundImageView;
import net.eltatra.doctor.widget.ViewPagerActivity;
import net.eltatra.doctor.widget.ninegrid.ImageInfo;

/**
 * Adapter for illCase list.
 */

public class IllCaseListAdapter extends BaseAdapter {

    LayoutInflater inflater = null;
    public Context context;
    private int layout;
    /**
     * Backing rows, held by reference exactly as passed to addData or setList. getCount, getItem
     * and every click listener read it, so changes the caller makes to that list show up on the
     * next bind or tap.
     */
    private List<IllCaseInfo> list;
    /**
     * Looks up the creator's User for name, avatar, gender, birthday and location.
     */
    private UserDao friendDao;
    private ProgressDialog dialog;
    private IllCaseInfoDao dao;
    private String dpnumber;
    private String userType;
    /**
     * Resolves each affix id to a MediaRecord whose image paths fill the thumbnail grid.
     */
    private AffixDao illCaseAffixDao;
    /**
     * Scratch value recomputed in every getView call; it holds the divider height of the last row
     * bound.
     */
    private int lineHeight;
    /**
     * Matched to list by position: entry i supplies hasNextIllcase and nextVersion for row i. Rows
     * at or past its size get nothing from it.
     */
    private ArrayList<CaseSync.CaseEntry> mIndexList;

    /**
     * Fills one row's thumbnail grid. Every image path of every resolved affix becomes an
     * ImageInfo in a fresh mPicInfoList, so images are counted across affixes: two affixes with
     * three images each fill all six slots. After each image up to the sixth, slot visibility is
     * recomputed for the running count and that image is loaded into its slot.
     */
    public void setRoundImageView2(List<String> affixIds, ViewHolder holder) {
        if (affixIds != null) {
            holder.pic_group.setVisibility(View.VISIBLE);
            // Replaced per call, not cleared: listeners bound for an earlier row keep that row's
            // list object, so each row's viewer gets its own images.
            mPicInfoList = new ArrayList<>();
            for (String affixId : affixIds) {

                try {
                    // A lookup that throws lands in the catch below, which hides the whole group.
                    MediaRecord mr = illCaseAffixDao.getAffixByGuid(affixId);

                    // Images of each affix are appended after those of the previous one, so slot
                    // order is affix order, then image order within a record.
                    if (mr != null && mr.getImageList() != null && mr.getImageList().size() > 0) {
                        for (int i = 0; i < mr.getImageList().size(); i++) {
                            final String path = mr.getImageList().get(i);
                            ImageInfo entry = new ImageInfo();
                            entry.setImgPath(path);
                            entry.setCreateDate(mr.getCreateDate());
                            entry.setCategory(mr.getCategory());
                            entry.setRemark(mr.getRemark());
                            mPicInfoList.add(entry);
                            // Only the first six images get a slot; the rest stay in the list
                            // handed to the viewer.
                            if (mPicInfoList.size() > 6) {
                                continue;
                            }
                            final int shown = mPicInfoList.size() - 1;

                            // Visibility follows the running total in mPicInfoList (shown is its
                            // last index). Slots are reset to GONE first.
                            // Unused slots in a partly filled row are then set INVISIBLE, so the
                            // shown ones keep their column positions.
                            goneView(holder.getIv1(), holder.getIv2(), holder.getIv3());
                            // For three or fewer images, iv1 to iv3 start INVISIBLE so the switch
                            // can reveal just the filled ones. From the fourth image on, they stay
                            // GONE here and the switch makes all three VISIBLE again.
                            if (shown == 0 || shown == 1 || shown == 2) {
                                invisibleView(holder.getIv1(), holder.getIv2(), holder.getIv3());
                            }
                            // The second row (three_ll) appears only once a fourth image exists.
                            // For shown == 3 only iv4 is visible in it; for shown == 4, iv4 and iv5.
                            if (shown < 3) {
                                goneView(holder.three_ll, holder.getIv4(), holder.getIv5(), holder.getIv6());
                            } else {
                                // Row two is shown whole first, then the lines below hide its
                                // unfilled tail. For example, shown == 5 leaves iv4 to iv6 all
                                // visible.
                                showView(holder.three_ll, holder.getIv4(), holder.getIv5(), holder.getIv6());
                                if (shown == 3) {
                                    invisibleView(holder.getIv5(), holder.getIv6());
                                } else if (shown == 4) {
                                    invisibleView(holder.getIv6());
                                }
                            }
                            // Shows the first shown + 1 slots. For example, shown == 1 shows iv1 and
                            // iv2, while iv3 stays INVISIBLE from the step above.
                            switch (shown + 1) {
                                case 1:
                                    showView(holder.getIv1());
                                    break;
                                case 2:
                                    showView(holder.getIv1(), holder.getIv2());
                                    break;
                                case 3:
                                    showView(holder.getIv1(), holder.getIv2(), holder.getIv3());
                                    break;
                                case 4:
                                    showView(holder.getIv1(), holder.getIv2(), holder.getIv3(), holder.getIv4());
                                    break;
                                case 5:
                                    showView(holder.getIv1(), holder.getIv2(), holder.getIv3(), holder.getIv4(), holder.getIv5());
                                    break;
                                case 6:
                                    showView(holder.getIv1(), holder.getIv2(), holder.getIv3(), holder.getIv4(), holder.getIv5(),
                                            holder.getIv6());
                                    break;
                            }
                            // Runs once per visible image, so each call binds only the newest
                            // image. Earlier slots keep the loads and listeners set by earlier
                            // passes.
                            setRoundImageView(path, mPicInfoList, holder);
                        }
                    } else {
                        // Nothing later in this method sets pic_group VISIBLE again, so once this
                        // runs the group stays hidden for this row.
                        holder.pic_group.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any exception, such as one from the DAO lookup, hides the group. Images
                    // already bound stay on their slots.
                    e.printStackTrace();
                    holder.pic_group.setVisibility(View.GONE);
                }
            }
        } else {
            // getView only calls this with a non-empty list, so this branch serves other callers.
            holder.pic_group.setVisibility(View.GONE);
        }
    }

    /**
     * Binds path to the slot of the newest image. The loop leaves iv on the slot for index
     * mPicInfoList.size() - 1, so a size of 4 ends on iv4. The caller must add the image to the
     * list first; with an empty list iv stays null. The click listener opens the full-screen
     * viewer with this path and the list object passed as images.
     */
    private void setRoundImageView(final String path, final ArrayList<ImageInfo> images, ViewHolder holder) {
        RoundImageView iv = null;
        for (int i = 0; i < mPicInfoList.size(); i++) {
            switch (i) {
                case 0:
                    iv = holder.getIv1();
                    break;
                case 1:
                    iv = holder.getIv2();
                    break;
                case 2:
                    iv = holder.getIv3();
                    break;
                case 3:
                    iv = holder.getIv4();
                    break;
                case 4:
                    iv = holder.getIv5();
                    break;
                case 5:
                    iv = holder.getIv6();
                    break;
                // Only reached for a seventh or later index, which setRoundImageView2 never passes
                // here.
                default:
                    iv = holder.getIv1();
                    break;
            }
        }
        // A blank path sets no image and no listener, so the slot keeps whatever a recycled row
        // last gave it.
        if (!StringUtils.isNullOrBlank(path)) {
            try {
                // An out-of-memory error while decoding is caught so one image cannot stop the
                // list from drawing; the slot is left as it was.
                ImageLoader.getInstance().displayImage(path, iv);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogUtils.i(v.getContext().getClass().getName(), "path:" + path);
                    final Intent intent = IntentHelper.createIntent(v.getContext(), ViewPagerActivity.class);
                    intent.putExtra("imageSrc", path);
                    intent.putExtra("images", images);
                    // The cast after this call requires the view's context to be an Activity; any
                    // other context throws ClassCastException after the viewer has already
                    // started.
                    v.getContext().startActivity(intent);
                    ((Activity) v.getContext()).overridePendingTransition(R.anim.zoomin, 0);
                }
            });
        }
    }

    /**
     * Rebuilt by each setRoundImageView2 call. It holds the working image list of the row
     * currently being bound.
     */
    private ArrayList<ImageInfo> mPicInfoList;// 保存病历图片url
    /**
     * 0 when built with the two-argument constructor. getView checks for 1 (author block on the
     * first row only), and the clickView listener acts only for 0.
     */
    private int mType = 0;
    private ArrayList<ImageInfo> infoList = new ArrayList<>();

    public IllCaseListAdapter(Context context, int layout) {
        init(context, layout);
    }

    /**
     * Same setup as the two-argument form, plus the row layout mode.
     */
    public IllCaseListAdapter(Context context, int layout, int type, ListView mListView) {
        init(context, layout);
        mType = type;
    }

    /**
     * Builds the dialog, inflater and DAOs, and reads the current user and user type from
     * preferences once. Later changes to those preferences do not reach these fields.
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
     * Takes the caller's list by reference and redraws. The list must not be null, since getCount
     * calls size() on it.
     */
    public void addData(List<IllCaseInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    /**
     * Same as addData(list), plus the per-position entries that getView reads for the
     * older-version labels.
     */
    public void addData(List<IllCaseInfo> list, ArrayList<CaseSync.CaseEntry> indexList, int type) {
        mIndexList = indexList;

        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Clears in place, so the list the caller passed to addData or setList is emptied too.
     */
    public void clearData() {
        list.clear();
        notifyDataSetChanged();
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
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<IllCaseInfo> getList() {
        return list;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertview, ViewGroup parenrt) {
        ViewHolder holder = null;
        View view = null;
        if (convertview == null) {
            view = inflater.inflate(layout, parenrt, false);
            holder = new ViewHolder();
            holder.setId(list.get(position).getId());
            holder.setIllcase_list_item_remark((TextView) view.findViewById(R.id.symptom_text));
            holder.setIllcase_list_item_header((CircularImage) view.findViewById(R.id.illcase_list_item_header));
            holder.setIllcase_list_item_name((TextView) view.findViewById(R.id.illcase_list_item_name));
            holder.setIllcase_list_item_time((TextView) view.findViewById(R.id.illcase_list_item_now_time_text));
            holder.setIllcase_list_item_disease((TextView) view.findViewById(R.id.judge_text));
            holder.setIllcase_list_item_process((TextView) view.findViewById(R.id.morbidity_text));
            holder.setIllcase_list_item_category((TextView) view.findViewById(R.id.classification_text));
            holder.setIv1((RoundImageView) view.findViewById(R.id.iv_pic1));
            holder.setIv2((RoundImageView) view.findViewById(R.id.iv_pic2));
            holder.setIv3((RoundImageView) view.findViewById(R.id.iv_pic3));
            holder.setIv4((RoundImageView) view.findViewById(R.id.iv_pic4));
            holder.setIv5((RoundImageView) view.findViewById(R.id.iv_pic5));
            holder.setIv6((RoundImageView) view.findViewById(R.id.iv_pic6));
            holder.illcase_list_item_gender = (ImageView) view.findViewById(R.id.illcase_list_item_sex);
            holder.illcase_list_item_age = (TextView) view.findViewById(R.id.illcase_list_item_age);
            holder.illcase_list_item_city = (TextView) view.findViewById(R.id.illcase_list_item_address);
            holder.pic_group = (RelativeLayout) view.findViewById(R.id.rl_bg2);
            holder.three_ll = (LinearLayout) view.findViewById(R.id.three_ll);
            holder.xianfu = (RelativeLayout) view.findViewById(R.id.rl_bg);
            holder.xian = view.findViewById(R.id.xian2);
            holder.tv_old_system = (TextView) view.findViewById(R.id.old_time);
            holder.tv_old_text = (TextView) view.findViewById(R.id.old_time_text);
            holder.loadMore = (ImageView) view.findViewById(R.id.select_more);
            holder.old_illcase_icon = (ImageView) view.findViewById(R.id.old_illcase_icon);
            // tv_old_text and old_Time are looked up from the same id, so both fields point at one
            // view.
            holder.old_Time = (TextView) view.findViewById(R.id.old_time_text);
            holder.clickView = (RelativeLayout) view.findViewById(R.id.clickView);
            view.setTag(holder);
        } else {
            //重复使用已经存在的view
            view = convertview;
            holder = (ViewHolder) view.getTag();
        }
        if (mIndexList != null && mIndexList.size() > 0) {
            // In mode 1 the author block shows only above the first row, so consecutive cases read
            // as one author's history. The older-version labels and the load-more icon are hidden
            // first; the labels are shown again below only when a later version exists.
            if (mType == 1) {
                holder.tv_old_system.setVisibility(View.GONE);
                holder.tv_old_text.setVisibility(View.GONE);
                holder.loadMore.setVisibility(View.GONE);
                if (position == 0) {
                    showView(holder.getIllcase_list_item_name(), holder.illcase_list_item_gender, holder.illcase_list_item_age, holder.illcase_list_item_city, holder.getIllcase_list_item_header());
                } else {
                    goneView(holder.getIllcase_list_item_header(), holder.illcase_list_item_city, holder.illcase_list_item_age, holder.illcase_list_item_gender, holder.getIllcase_list_item_name());
                }
            }
            // Positions at or past the end of mIndexList skip this block.
            if (position <= mIndexList.size() - 1) {
                if (mIndexList.get(position).hasNextIllcase == 0) {
                    goneView(holder.tv_old_system, holder.tv_old_text);
                    // INVISIBLE rather than GONE keeps the tap area's space in the layout.
                    invisibleView(holder.clickView);
                } else {
                    showView(holder.tv_old_system, holder.tv_old_text, holder.clickView);
                }
            }

        }

        // The listener is replaced on every bind. In mode 0 it opens the creator's personal case
        // list with the creator id as dpnumber; in any other mode a tap does nothing.
        holder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mType == 0) {
                    IllCaseInfo illCase = list.get(position);
                    final Intent intent = new Intent(context, PersonalIllCaseActivity.class);

                    intent.putExtra("dpnumber", illCase.getCreateby());
                    context.startActivity(intent);
                }
            }
        });
        // Both branches look up the creator's id, because on a match the current user's id equals
        // it. A null creator leaves author null and the name blank.
        User author = null;
        // 获取病历创建者
        if (null != list.get(position).getCreateby() && list.get(position).getCreateby().equals(PrefsHelper.getInstance().getCurrentUser())) {
            author = friendDao.getFriendById(PrefsHelper.getInstance().getCurrentUser());
        } else if (list.get(position).getCreateby() != null) {
            author = friendDao.getFriendById(list.get(position).getCreateby());
        }
        // 设置头像，默认头像，网络头像，本地头像
        try {
            // The default avatar is set first, so a recycled view does not keep the previous row's
            // avatar when this author has none.
            ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.head), holder.getIllcase_list_item_header(), ImageLoader2.getDefaultDisplayOptions());
            if (author != null && author.getHeader() != null && author.getHeader().length() > 0) {
                ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(author.getHeader()), holder.getIllcase_list_item_header(), ImageLoader2.getDefaultDisplayOptions());
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        {
            holder.getIllcase_list_item_name().setText(author != null ? author.getRealName() : "");
            holder.getIllcase_list_item_remark().setText(list.get(position).getRemark());
            holder.getIllcase_list_item_disease().setText(list.get(position).getDiagnose());
            holder.getIllcase_list_item_process().setText(list.get(position).getIllProcess());

            try {
                // Both dates share one try, so a ParseException on the creation time also skips
                // the older-version time.
                holder.getIllcase_list_item_time().setText(DateUtils.longToString(list.get(position).getCreateat(), "yyyy-MM-dd HH:mm:ss"));
                if (mIndexList != null && mIndexList.size() > 0) {
                    if (position <= mIndexList.size() - 1) {
                        holder.old_Time.setText(DateUtils.longToString(mIndexList.get(position).nextVersion, "yyyy-MM-dd HH:mm:ss"));
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String category = list.get(position).getCategory();
            if (category == null || category.equals("")) {
                category = "其他";
            }
            holder.getIllcase_list_item_category().setText(category);
            if (author != null) {
                int locationId = author.getLocation();

                // Opens a helper on the publicdata database for each bound row to turn the
                // author's location id into a city name.
                final DoctorDatabaseHelper dbHelper = new DoctorDatabaseHelper(context, "publicdata");


                String cityName = dbHelper.getCityById(locationId);
                holder.illcase_list_item_city.setText(cityName);


            }

            if (author != null) {
                try {
                    // Gender 1 picks the male icon; any other value, including 0, picks the female
                    // icon.
                    if (author.getGender() == 1) {
                        try {
                            ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.sex_male), holder.getIllcase_list_item_gender(), ImageLoader2.getDefaultDisplayOptions());
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.sex_female), holder.getIllcase_list_item_gender(), ImageLoader2.getDefaultDisplayOptions());
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }
                    if (author != null) {

                        // Age is the difference of calendar years only, so someone whose birthday
                        // is later this year shows one more than their exact age. A non-numeric
                        // year is caught below and leaves the previous age text in place.
                        String nowYear = DateUtils.longToString(System.currentTimeMillis(), "yyyy");
                        String userYear = DateUtils.longToString(author.getBirthday(), "yyyy");
                        int userAge = (Integer.parseInt(nowYear) - Integer.parseInt(userYear));
                        holder.getIllcase_list_item_age().setText(userAge + "岁");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }

            // Tapping the avatar opens a profile only for another user's case. getUserType
            // returning 1 opens the doctor introduction, 2 opens the patient introduction, and any
            // other value does nothing. A case of one's own, or one with a null creator, opens
            // nothing.
            holder.getIllcase_list_item_header().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = null;
                    if (list.get(position).getCreateby() == null || list.get(position).getCreateby().equals(PrefsHelper.getInstance().getCurrentUser())) {
                        if (!PrefsHelper.getInstance().getUserType().equals("doctor")) {
                            if (PrefsHelper.getInstance().getUserType().equals("patient")) {

                            }
                        }
                    } else {// 非本人的病历，判断用户类型
                        final UserDao userDao = new UserFriendDao();
                        id = list.get(position).getCreateby();
                        final int userType = userDao.getUserType(id);
                        if (userType == 1) {// 医生
                            Intent intent = IntentHelper.createIntent(v.getContext(), FriendIntroduceActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("user_id", id);
                            intent.putExtras(bundle);
                            v.getContext().startActivity(intent);
                        } else if (userType == 2) {// 患者
                            Intent intent = IntentHelper.createIntent(v.getContext(), PatientIntroduceActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("user_id", id);
                            intent.putExtras(bundle);
                            v.getContext().startActivity(intent);
                        }
                    }
                }
            });
            // 获取病历图片id
            List<String> affixIdList = list.get(position).getAffixIdList();
            // A null or empty id list hides the grid here.
            if (affixIdList == null || affixIdList.isEmpty()) {
                // 无图
                holder.pic_group.setVisibility(View.GONE);
            } else {
                // 异步加载图片
                holder.pic_group.setVisibility(View.VISIBLE);
                // setRoundImageView2 sets the group VISIBLE again itself, and it can hide the
                // group if an affix record has no images.
                setRoundImageView2(affixIdList, holder);
            }

        }
        // Tapping anywhere else on the row opens the detail screen with the case bean, the
        // infoList field and the case guid.
        view.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                IllCaseInfo illCaseInfo = list.get(position);
                Intent intent = new Intent(v.getContext(), IllCaseNewDetailsActivity.class);
                // IllCaseInfo must be Serializable or Parcelable for this putExtra overload to
                // compile.
                intent.putExtra("illcasebean", illCaseInfo);
                intent.putExtra("imagersss", infoList);
                intent.putExtra("illcaseguid", illCaseInfo.getGuid());
                context.startActivity(intent);
            }
        });
        try {
            // The font is read from assets on every bind. If loading fails, tf keeps its earlier
            // value, which is null before the first success and gives the default font.
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/fzlth.ttf");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // A root that is not a ViewGroup would throw ClassCastException, and the catch below
            // absorbs it.
            initFont((ViewGroup) view);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // measure(0, 0) passes MeasureSpec UNSPECIFIED on both axes, so xianfu reports its content
        // height regardless of the list width. The divider xian is then set 80 pixels taller: a
        // measured height of 120 gives 200.
        holder.xianfu.measure(0, 0);
        lineHeight = holder.xianfu.getMeasuredHeight();
        lineHeight = lineHeight + 80;
        final ViewGroup.LayoutParams lp = holder.xian.getLayoutParams();
        lp.height = lineHeight;
        holder.xian.setLayoutParams(lp);
        return view;
    }

    Typeface tf = null;

    /**
     * Depth-first walk that sets tf on every TextView it finds and recurses only into children
     * that are ViewGroups but not TextViews. A null group returns at once.
     */
    protected void initFont(ViewGroup group) {
        if (group == null)
            return;
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView)
                ((TextView) v).setTypeface(tf);
            else if (v instanceof Button)
                ((Button) v).setTypeface(tf);
            else if (v instanceof EditText)
                ((EditText) v).setTypeface(tf);
            else if (v instanceof ViewGroup)
                initFont((ViewGroup) v);
        }
    }

    /**
     * Replaces the backing list without calling notifyDataSetChanged, so the caller must trigger
     * the redraw.
     */
    public void setList(List<IllCaseInfo> list) {
        this.list = list;
    }

    /**
     * Visibility helpers used by the grid and header logic. Each one applies one state to every
     * view it is given, and a null view throws NullPointerException.
     */
    private void showView(View... ll) {
        for (View view : ll) {
            view.setVisibility(View.VISIBLE);

        }
    }


    private void invisibleView(View... ll) {
        for (View view : ll) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void goneView(View... ll) {
        for (View view : ll) {
            view.setVisibility(View.GONE);

        }
    }

    /**
     * List form of showView(View...), with the same effect.
     */
    private void showView(List<View> ll) {
        for (View view : ll) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches a row's child views and is stored as the inflated view's tag, so a recycled row skips
     * findViewById. getView fills its fields only when it inflates a new view, not when it reuses
     * one.
     */
    static private class ViewHolder {

        public RoundImageView getIv1() {
            return iv1;
        }

        public RoundImageView getIv2() {
            return iv2;
        }

        public RoundImageView getIv3() {
            return iv3;
        }

        public RoundImageView getIv4() {
            return iv4;
        }

        public RoundImageView getIv5() {
            return iv5;
        }

        public RoundImageView getIv6() {
            return iv6;
        }

        private RoundImageView iv1;
        private RoundImageView iv2;
        private RoundImageView iv3;
        private RoundImageView iv4;
        private RoundImageView iv5;
        private RoundImageView iv6;

        private TextView illcase_list_item_remark;
        private CircularImage illcase_list_item_header;
        private TextView illcase_list_item_name;
        private TextView illcase_list_item_time;
        private TextView illcase_list_item_disease;
        private TextView illcase_list_item_process;
        private TextView illcase_list_item_category;
        private TextView illcase_list_item_age;
        private ImageView illcase_list_item_gender;
        private ImageView illcase_list_item_unread;
        public RelativeLayout xianfu;
        public View xian;
        public TextView tv_old_system;
        public TextView old_Time;


        public TextView tv_old_text;
        public ImageView loadMore;
        public ImageView old_illcase_icon;

        public int getId() {
            return id;
        }

        public TextView getIllcase_list_item_age() {
            return illcase_list_item_age;
        }

        public TextView getIllcase_list_item_category() {
            return illcase_list_item_category;
        }

        public TextView getIllcase_list_item_disease() {
            return illcase_list_item_disease;
        }

        public ImageView getIllcase_list_item_gender() {
            return illcase_list_item_gender;
        }

        public CircularImage getIllcase_list_item_header() {
            return illcase_list_item_header;
        }

        public TextView getIllcase_list_item_remark() {
            return illcase_list_item_remark;
        }

        public TextView getIllcase_list_item_process() {
            return illcase_list_item_process;
        }

        public TextView getIllcase_list_item_name() {
            return illcase_list_item_name;
        }

        public TextView getIllcase_list_item_time() {
            return illcase_list_item_time;
        }

        public ImageView getIllcase_list_item_unread() {
            return illcase_list_item_unread;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIv1(RoundImageView iv1) {
            this.iv1 = iv1;
        }

        public void setIv2(RoundImageView iv2) {
            this.iv2 = iv2;
        }

        public void setIv3(RoundImageView iv3) {
            this.iv3 = iv3;
        }

        public void setIv4(RoundImageView iv4) {
            this.iv4 = iv4;
        }

        public void setIv5(RoundImageView iv5) {
            this.iv5 = iv5;
        }

        public void setIv6(RoundImageView iv6) {
            this.iv6 = iv6;
        }

        public void setIllcase_list_item_age(TextView illcase_list_item_age) {
            this.illcase_list_item_age = illcase_list_item_age;
        }

        public void setIllcase_list_item_category(TextView illcase_list_item_category) {
            this.illcase_list_item_category = illcase_list_item_category;
        }

        public void setIllcase_list_item_disease(TextView illcase_list_item_disease) {
            this.illcase_list_item_disease = illcase_list_item_disease;
        }

        public void setIllcase_list_item_gender(ImageView illcase_list_item_gender) {
            this.illcase_list_item_gender = illcase_list_item_gender;
        }

        public void setIllcase_list_item_header(CircularImage illcase_list_item_header) {
            this.illcase_list_item_header = illcase_list_item_header;
        }

        public void setIllcase_list_item_remark(TextView illcase_list_item_remark) {
            this.illcase_list_item_remark = illcase_list_item_remark;
        }

        public void setIllcase_list_item_process(TextView illcase_list_item_process) {
            this.illcase_list_item_process = illcase_list_item_process;
        }

        public void setIllcase_list_item_name(TextView illcase_list_item_name) {
            this.illcase_list_item_name = illcase_list_item_name;
        }

        public void setIllcase_list_item_time(TextView illcase_list_item_time) {
            this.illcase_list_item_time = illcase_list_item_time;
        }

        public void setIllcase_list_item_unread(ImageView illcase_list_item_unread) {
            this.illcase_list_item_unread = illcase_list_item_unread;
        }

        private int id;

        public TextView illcase_list_item_city;
        public RelativeLayout pic_group;
        public LinearLayout three_ll;
        public RelativeLayout clickView;
    }

    /** The case pages' image loader: the case list's loader, under this name. */
    public static class ImageTask extends NewIllCaseListAdapter.BitmapWorkerTask {
        /**
         * Passes the view to the parent task unchanged and adds no members.
         */
        public ImageTask(ImageView imageView) {
            super(imageView);
        }
    }

}
