package net.eltatra.doctor.util2;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ViewUtils {

    /**
     * This method converts dp to pixels.
     * @param res 资源文件
     * @param dip dp值
     * @return 转换后的像素值
     */
    public static int convertDipToPixels(Resources res, int dip) {
        // The float result is truncated. For example, 3 dp at density 1.5 is 4.5 and becomes 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, res.getDisplayMetrics());
    }

    /**
     * 动态计算ListView高度
     * @param listview 父容器
     */
    public static void setListViewHeightBasedOnChildren(ListView listview) {
        ListAdapter listAdapter = listview.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        // Every item is inflated without a recycled view, so the cost grows with the adapter
        // count.
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listview);
            // UNSPECIFIED for both sides, so each row reports its natural height.
            listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listview.getLayoutParams();
        // n rows have n-1 dividers between them.
        params.height = totalHeight
                + (listview.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listview.setLayoutParams(params);
    }
}
