/*
 * Binds each view field of one list-row holder to its view in an inflated row by resource id, and
 * clears those fields again on unbind. The constructor looks up every listed id under the source
 * view, checks its class, and stores the result on the target holder. unbind nulls the same fields
 * and then drops the target, so it can run only once per binding.
 */
package net.eltatra.doctor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.eltatra.doctor.R;
import net.eltatra.doctor.widget.CircularImage;
import net.eltatra.doctor.widget.ninegrid.NineGridView;

/**
 * The type parameter lets this binding fill the holder class or any subclass of it. The target
 * field is its only state; the constructor sets it and unbind clears it.
 */
public class NewIllCaseListAdapter$ViewCache_ViewBinding<T extends NewIllCaseListAdapter.ViewCache> implements Unbinder {
  protected T target;

  /**
   * Every lookup is a required one: if an id is absent under source, or the view found is not of
   * the stated class, Utils throws with the quoted field description. So any layout handed to the
   * adapter must contain all of these ids.
   */
  public NewIllCaseListAdapter$ViewCache_ViewBinding(T target, View source) {
    this.target = target;

    target.illcase_list_item_header = Utils.findRequiredViewAsType(source, R.id.illcase_list_item_header, "field 'illcase_list_item_header'", CircularImage.class);
    target.illcase_list_item_name = Utils.findRequiredViewAsType(source, R.id.illcase_list_item_name, "field 'illcase_list_item_name'", TextView.class);
    // Several fields read ids whose names differ from the field names: time reads the now-time
    // text, and disease, medicine, hospital and category read the judge, morbidity, symptom and
    // classification texts. Keep both sides in step when renaming.
    target.illcase_list_item_time = Utils.findRequiredViewAsType(source, R.id.illcase_list_item_now_time_text, "field 'illcase_list_item_time'", TextView.class);
    target.illcase_list_item_disease = Utils.findRequiredViewAsType(source, R.id.judge_text, "field 'illcase_list_item_disease'", TextView.class);
    target.illcase_list_item_medicine = Utils.findRequiredViewAsType(source, R.id.morbidity_text, "field 'illcase_list_item_medicine'", TextView.class);
    target.illcase_list_item_hospital = Utils.findRequiredViewAsType(source, R.id.symptom_text, "field 'illcase_list_item_hospital'", TextView.class);
    target.illcase_list_item_gender = Utils.findRequiredViewAsType(source, R.id.illcase_list_item_sex, "field 'illcase_list_item_gender'", ImageView.class);
    target.illcase_list_item_age = Utils.findRequiredViewAsType(source, R.id.illcase_list_item_age, "field 'illcase_list_item_age'", TextView.class);
    target.illcase_list_item_category = Utils.findRequiredViewAsType(source, R.id.classification_text, "field 'illcase_list_item_category'", TextView.class);
    target.nineGrid = Utils.findRequiredViewAsType(source, R.id.nineGrid, "field 'nineGrid'", NineGridView.class);
    target.pic_group = Utils.findRequiredViewAsType(source, R.id.rl_bg2, "field 'pic_group'", RelativeLayout.class);
    target.illcase_list_item_readtext = Utils.findRequiredViewAsType(source, R.id.illcase_list_item_readtext, "field 'illcase_list_item_readtext'", TextView.class);
    target.illcase_list_item_city = Utils.findRequiredViewAsType(source, R.id.illcase_list_item_address, "field 'illcase_list_item_city'", TextView.class);
    target.tv_old_system = Utils.findRequiredViewAsType(source, R.id.old_time, "field 'tv_old_system'", TextView.class);
    target.old_time_text = Utils.findRequiredViewAsType(source, R.id.old_time_text, "field 'old_time_text'", TextView.class);
    target.loadMore = Utils.findRequiredViewAsType(source, R.id.select_more, "field 'loadMore'", ImageView.class);
    // xian is fetched as a plain View with no class check, because the adapter only reads and
    // writes its layout params.
    target.xian = Utils.findRequiredView(source, R.id.xian2, "field 'xian'");
    target.xianfu = Utils.findRequiredViewAsType(source, R.id.rl_bg, "field 'xianfu'", RelativeLayout.class);
    target.old_illcase_icon = Utils.findRequiredViewAsType(source, R.id.old_illcase_icon, "field 'old_illcase_icon'", ImageView.class);
    target.clickView = Utils.findRequiredViewAsType(source, R.id.clickView, "field 'clickView'", RelativeLayout.class);
    target.clinilBT = Utils.findRequiredViewAsType(source, R.id.clinilBT, "field 'clinilBT'", LinearLayout.class);
    target.illcase_list_item_read_icon = Utils.findRequiredViewAsType(source, R.id.illcase_list_item_read_icon, "field 'illcase_list_item_read_icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    // A null target means unbind has already run, so a second call throws IllegalStateException
    // instead of nulling fields on nothing.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.illcase_list_item_header = null;
    target.illcase_list_item_name = null;
    target.illcase_list_item_time = null;
    target.illcase_list_item_disease = null;
    target.illcase_list_item_medicine = null;
    target.illcase_list_item_hospital = null;
    target.illcase_list_item_gender = null;
    target.illcase_list_item_age = null;
    target.illcase_list_item_category = null;
    target.nineGrid = null;
    target.pic_group = null;
    target.illcase_list_item_readtext = null;
    target.illcase_list_item_city = null;
    target.tv_old_system = null;
    target.old_time_text = null;
    target.loadMore = null;
    target.xian = null;
    target.xianfu = null;
    target.old_illcase_icon = null;
    target.clickView = null;
    target.clinilBT = null;
    target.illcase_list_item_read_icon = null;

    // Clearing the target last is what arms the guard above.
    this.target = null;
  }
}
