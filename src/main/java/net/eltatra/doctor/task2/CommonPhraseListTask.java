/*
 * Loads the common phrases for a dpnumber. The server reply is parsed by Gson as a list of
 * ExpressionBean, and each bean is unwrapped with getExpression into the returned list of
 * Expression.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.Expression;
import net.eltatra.doctor.bean.ExpressionBean;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonPhraseListTask extends TaskCallbacks<String, Void, List<Expression>> {

	@Override
	protected List<Expression> _doInBackground(String... params) {
		// A null or empty argument array means no request is sent and the result is null.
		if (params != null && params.length > 0) {
			try {
				String dpnumber = params[0];
				Gson gson = new Gson();

				Map<String, String> paramsQuery = new HashMap<>();
				paramsQuery.put("dpnumber", dpnumber);
				String ret = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/commonphrase/list", paramsQuery);
				LogUtils.i("====>", ret);
				Type type = new TypeToken<ArrayList<ExpressionBean>>(){}.getType();
				// A null or empty reply makes fromJson yield null, so the loop below throws and
				// the outer catch returns null.
				List<ExpressionBean> beans = gson.fromJson(ret, type);
				List<Expression> expressions = new ArrayList<>();
				for (ExpressionBean bean : beans) {
					// Each bean is unwrapped in its own try, so a bean that throws is skipped and
					// the rest are still added.
					try {
						expressions.add(bean.getExpression());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return expressions;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
