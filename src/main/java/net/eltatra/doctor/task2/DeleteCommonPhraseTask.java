/*
 * Deletes a common phrase on the server by its integer id and returns the raw reply. A missing
 * argument or any exception gives null.
 */
package net.eltatra.doctor.task2;

import android.util.Log;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class DeleteCommonPhraseTask extends TaskCallbacks<Integer, Void, String> {

	@Override
	protected String _doInBackground(Integer... params) {
		if (params != null && params.length > 0) {
			try {
				// String.valueOf on an Integer turns a null element into the text "null", which is
				// then sent as the id.
				String phraseId = String.valueOf(params[0]);

				Map<String, String> param = new HashMap<String, String>();
				param.put("id", phraseId);
				String result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/commonphrase/delete", param);
				Log.e("DeleteExpressionTask", result);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

}
