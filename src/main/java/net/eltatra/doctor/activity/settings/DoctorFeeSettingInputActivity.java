/*
 * Lets the doctor edit the price for one fee kind, named by the "type" extra, and shows where that
 * price ranks among all prices. onCreate reads the old price and type, and initView fills the
 * input and attaches a text watcher. initData then loads a map from DoctorFeeRankTask; its
 * "valueList" and "rankList" lists are read in parallel by index. While the doctor types,
 * showTipContent looks the price up with getRankIndexof and prints the matching rank. Submitting
 * validates the text and saves it with SavePropertyTask. The activity then finishes with result
 * code 1, carrying "curPrice" and "type" back to the caller.
 */
package net.eltatra.doctor.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.task2.DoctorFeeRankTask;
import net.eltatra.doctor.task2.SavePropertyTask;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.util2.ToastUtil;

/**
 * 医生中心--金额修改
 */
public class DoctorFeeSettingInputActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 修改标题
     */
    private TextView title;

    /**
     * 返回按钮
     */
    private ImageButton backBtn;

    /**
     * 旧的价格
     */
    private String oldPrice;

    /**
     * 金额具体值
     */
    private TextView tipContent;

    /**
     * 金额排名
     */
    private TextView tipRanks;

    /**
     * 输入的金额
     */
    private EditText price;

    /**
     * 确认按钮
     */
    private Button submit;

    /**
     * 页面类型
     */
    private String type;

    /**
     * 所有金额及其排名map
     */
    private Map<String, List<Float>> rankMap;

    /**
     * 通过金额获得它的排名值(或者说大于当前值的金额个数)
     *
     * @param price float
     * @return index
     */
    private int getRankIndexof(float price) {
        // The negated comparison also rejects NaN, because NaN >= 0 is false. Negative input, NaN
        // or an empty valueList give -1, which showTipContent treats as no rank. valueList is read
        // as sorted from largest to smallest: the two shortcuts below send anything at or below
        // the last entry to the last index, and anything at or above the first entry to index 0.
        if (!(price >= 0) || rankMap.get("valueList").size() <= 0) {
            return -1;
        }
        // 不大于末项金额
        if (price <= rankMap.get("valueList").get(rankMap.get("valueList").size() - 1)) {
            return rankMap.get("valueList").size() - 1;
        }

        // 不小于首项金额
        if (price >= rankMap.get("valueList").get(0)) {
            return 0;
        }
        // 二分查找
        int left = 0;
        int right = rankMap.get("valueList").size() - 1;

        while (left <= right && left <= rankMap.get("valueList").size() - 1
                && right <= rankMap.get("valueList").size() - 1) {
            // Computing the midpoint from the difference keeps left + right from overflowing int.
            int mid = left + ((right - left) >> 1); // 从中间开始

            if (price == rankMap.get("valueList").get(mid)) {
                return mid;
            }
            if (price > rankMap.get("valueList").get(mid)) {
                if (mid - 1 < 0) {
                    return 0;
                }
                if (price < rankMap.get("valueList").get(mid - 1)) {
                    return mid;
                }
                if (price == rankMap.get("valueList").get(mid - 1)) {
                    return mid - 1;
                }
                right = mid - 1; // 向左查找

            } else {
                if (mid + 1 > rankMap.get("valueList").size() - 1) {
                    return rankMap.get("valueList").size() - 1;
                }
                if (price >= rankMap.get("valueList").get(mid + 1)) {
                    return mid + 1;
                }
                left = mid + 1; // 向右查找
            }

        }
        // Reached only when the bounds cross without a match; -1 makes showTipContent leave the
        // tips as they were.
        return -1;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The type string is the task parameter, so ranks are fetched for this fee kind only; the
        // loading dialog is shown before the task runs and dismissed in its result handler.
        DoctorFeeRankTask task = new DoctorFeeRankTask();
        final LoadingDialog dialog = new LoadingDialog(this, "正在加载，请稍候...");

        task.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
            @Override
            public void handle() {
                dialog.show();
            }
        });
        task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Map<String, List<Float>>>() {
            @Override
            public void handle(Map<String, List<Float>> result) {
                try {
                    // Dismissing is wrapped so that an exception from it is only logged and the
                    // result below is still applied.
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null result keeps rankMap at its previous value and refreshes nothing.
                // Otherwise the loaded data is applied to whatever is in the input box now, since
                // the doctor may have typed while it loaded.
                if (result != null) {
                    rankMap = result;
                    String currentPrice = price.getText().toString();
                    showTipContent(currentPrice);
                }
            }
        });

        TaskExecutor.execute(task, type);

    }

    /**
     * 初始化view
     */
    private void initView() {

        title = (TextView) findViewById(R.id.about_title);
        backBtn = (ImageButton) findViewById(R.id.btn_back);
        tipContent = (TextView) findViewById(R.id.tv_tip_content_1);
        price = (EditText) findViewById(R.id.edit_price);
        submit = (Button) findViewById(R.id.btn_add_sure);
        tipRanks = (TextView) findViewById(R.id.tv_tip_ranks);
        tipRanks.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        submit.setOnClickListener(this);

        // A non-empty old price is prefilled with the cursor at its end; a missing or empty one
        // shows "0".
        if (oldPrice != null && !oldPrice.equals("")) {
            price.setText(oldPrice);
            price.setSelection(oldPrice.length());
        } else {
            price.setText("0");
        }

        // The title is picked by substring match on type, in this order; a type matching none
        // keeps the layout's title. type is dereferenced here, so the "type" extra must be
        // present.
        if (type.contains("prvivate_fee")) {
            title.setText("私人医生计费");
        } else if (type.contains("pic_word_fee")) {
            title.setText("图文咨询（包月）计费");
        } else if (type.contains("phone_ask_fee")) {
            title.setText("电话咨询计费");
        } else if (type.contains("add_number_order_fee")) {
            title.setText("加诊预约计费");
        } else if (type.contains("exchange_fee")) {
            title.setText("转诊预约计费");
        } else if (type.contains("clinic_fee")) {
            title.setText("会诊预约计费");
        }

        // The watcher is added after the prefill above, so that setText does not fire it; the
        // first tip comes from initData's callback instead.
        price.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String currentPrice = price.getText().toString();
                // Example: "3.456" splits into "3" and "456", three decimals, so only the toast
                // shows and the tips keep their old values. "12." splits into just "12", because
                // split drops trailing empty strings, so it reaches showTipContent and parses as
                // 12.0.
                if (currentPrice.contains(".")) {
                    String[] a = currentPrice.split("\\.");
                    if (a.length == 2) {
                        Log.e("aaaa", "a[0]=" + a[0] + "..........a[1]" + a[1]);
                        if (!a[1].equals("") && a[1].length() > 2) {
                            ToastUtil.showToast("金额不能少于0.01");
                        } else {
                            showTipContent(currentPrice);
                        }
                    } else {
                        showTipContent(currentPrice);
                    }
                } else {
                    showTipContent(currentPrice);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * 判断金额
     *
     * @param price EditText
     */
    private boolean hasMoreThanTwoDecimals(EditText price) {

        // Returns true only for text with exactly one dot and more than two characters after it.
        // "1.2.345" splits into three parts and returns false; onClick then rejects it when
        // parsing fails.
        String currentPrice = price.getText().toString();
        if (currentPrice.contains(".")) {
            String[] a = currentPrice.split("\\.");
            if (a.length == 2) {
                Log.e("aaaa", "a[0]=" + a[0] + "..........a[1]" + a[1]);
                if (!a[1].equals("") && a[1].length() > 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows "未知" in both tips for empty input or until rank data with both lists has loaded.
     */
    private void showTipContent(String currentPrice) {
        if (currentPrice == null || currentPrice.equals("") || rankMap == null || rankMap.get("rankList") == null
                || rankMap.get("valueList") == null) {
            tipContent.setText("未知");
            tipRanks.setText("未知");
            return;
        }
        float inputFloat = 0;
        // Text that does not parse, such as "." or "-", throws here; the exception is only logged
        // and the tips keep their previous values.
        try {
            inputFloat = Float.parseFloat(currentPrice);
            int index = getRankIndexof(inputFloat);

            // An index of -1, an index past rankList, or a null rank entry returns early, also
            // leaving the previous tip text in place.
            if (index >= 0 && index < rankMap.get("rankList").size()) {
                if (rankMap.get("rankList").get(index) == null) {
                    return;
                }
            } else {
                return;
            }
            // A price of zero shows "999+". A positive price shows the rank's float text up to the
            // dot, for example 12.0 becomes "12".
            String rank = "999+";
            if (inputFloat > 0) {
                String rankTemp = rankMap.get("rankList").get(index).toString();
                rank = rankTemp.substring(0, rankTemp.indexOf("."));
            }
            tipContent.setText(currentPrice);
            tipRanks.setText(rank);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back also returns result code 1, but with isBack set and the original price, which
            // is added only when non-empty. This lets the caller tell a cancel from a save.
            case R.id.btn_back:
                Intent intent = new Intent();
                if (oldPrice != null && !oldPrice.equals("")) {
                    intent.putExtra("curPrice", oldPrice);
                }
                intent.putExtra("type", type);
                intent.putExtra("isBack", true);
                setResult(1, intent);
                finish();
                break;
            case R.id.btn_add_sure:
                // Checks run in this order: unchanged, more than two decimals, unparsable,
                // negative. Each one shows a toast and stops without saving. "Unchanged" is a
                // string comparison of the trimmed input with oldPrice, so "5" against an old
                // "5.0" counts as a change.
                if (oldPrice != null && oldPrice.equals(price.getText().toString().trim())) {
                    Toast.makeText(this, "没有任何修改", Toast.LENGTH_LONG).show();
                    break;
                }
                if (hasMoreThanTwoDecimals(price)) {
                    ToastUtil.showToast("金额不能少于0.01");
                    break;
                }
                try {
                    float enteredPrice = Float.parseFloat(price.getText().toString().trim());
                    if (enteredPrice < 0) {
                        Toast.makeText(this, "收费金额不能小于0", Toast.LENGTH_LONG).show();
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_LONG).show();
                    break;
                }

                final LoadingDialog dialog = new LoadingDialog(this, "正在加载，请稍候...");
                // The value saved is the untrimmed input text, sent with the type and the current
                // user from PrefsHelper.
                SavePropertyTask.PropertyParams params = new SavePropertyTask.PropertyParams(type,
                        price.getText().toString(), PrefsHelper.getInstance().getCurrentUser());

                SavePropertyTask savePropertyTask = new SavePropertyTask();
                savePropertyTask.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
                    @Override
                    public void handle() {
                        dialog.show();
                    }

                });
                savePropertyTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Boolean>() {
                    @Override
                    public void handle(Boolean result) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On success the new price and type go back with result code 1. On failure
                        // only a toast is shown. The activity finishes in both cases.
                        if (result) {
                            Toast.makeText(
                                    DoctorFeeSettingInputActivity.this,
                                    "修改成功！",
                                    Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            intent.putExtra("curPrice", price.getText().toString());
                            intent.putExtra("type", type);
                            setResult(1, intent);
                        } else {
                            Toast.makeText(
                                    DoctorFeeSettingInputActivity.this,
                                    "修改失败！",
                                    Toast.LENGTH_LONG).show();
                        }
                        finish();
                    }
                });
                TaskExecutor.execute(savePropertyTask, params);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_addnum_sure);
        // The shared layout's btn_save is hidden; saving on this screen goes through btn_add_sure.
        findViewById(R.id.btn_save).setVisibility(View.GONE);
        oldPrice = getIntent().getStringExtra("price");
        type = getIntent().getStringExtra("type");
        // initView must run first: it needs oldPrice and type from above, and initData's callback
        // reads the price and tip views that initView assigns.
        initView();
        initData();

    }
}
