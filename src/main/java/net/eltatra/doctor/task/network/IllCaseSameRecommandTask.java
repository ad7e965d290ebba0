/*
 * Fetches one page of similar cases for a category and doctor number. The request bean's category,
 * page and dpnumber are posted as form fields to the recommendation endpoint. The JSON reply is
 * parsed with Gson into a page bean whose list holds IllCaseSameInfo items, each a case plus the
 * patient's basic profile. Invalid input, an empty reply or any exception gives null.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.d2p.doctor.beans.IllCaseUserInfo;
import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

/**
 * 描述：按分类分页获取相似病历及其病人基本资料
 */
 public class IllCaseSameRecommandTask extends BaseTask<IllCaseSameRecommandTask.IllCaseSameRecommandBean, Void,IllCaseSameRecommandTask. IllCaseSameRecommandPageBean> {

	@Override
	protected IllCaseSameRecommandPageBean _doInBackground(IllCaseSameRecommandBean... params){
		Gson gson = new Gson();
		try {
			// Only the first bean is used; an empty params array throws here, the exception is
			// caught, and the result is null.
			IllCaseSameRecommandBean param = params[0];
			// Rejects a null bean, a null or empty category or doctor number, and any page below
			// 1, so pages are counted from 1 here.
			if(param == null || param.getCategory() == null ||param.getCategory().equals("")  ||param.getPage() <=0 ||param.getDpnumber() == null || param.getDpnumber().equals(""))
				return null;
			String api = Constance.ILLCASE_RECOMMAND;
			Map<String, String> map = new HashMap<String, String>();
			map.put("category", param.getCategory());
			map.put("page", Integer.toString(param.getPage()));
			map.put("dpnumber", param.getDpnumber());
			String ret = HttpUtils.doPost(api, map, "UTF-8");
			
			// Only null and the exact empty string are filtered out. Any other reply is logged and
			// handed to Gson, and a parse error is caught below and gives null.
			if(ret != null && !ret.equals("")){
				LogUtil.i("illcase same recommand =========================>", ret);
				Type type = new TypeToken<IllCaseSameRecommandPageBean>() {
				}.getType();
				return gson.fromJson(ret, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * A recommended case extended with the patient's avatar, birthday, gender, real name and case
     * user profile. It declares a fixed serialVersionUID, so serialized copies stay compatible as
     * long as its fields stay compatible.
     */
    public static class IllCaseSameInfo extends IllCaseInfo implements Serializable {
        private static final long serialVersionUID = 201505051050L;
        private String header;
        private long birthday;
        private int gender;
        private String realname;

        private IllCaseUserInfo illcaseUserInfo;

        /**
        * 用户的头像
        */
        public String getHeader(){
            return header;
        }

        /**
        * 用户生日
        */
        public long getBirthday() {
            return birthday;
        }

        /**
        * 用户的性别
        */
        public int getGender() {
            return gender;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public void setBirthday(long birthday) {
            this.birthday = birthday;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

		public String getRealname() {
			return realname;
		}

		public void setRealname(String realname) {
			this.realname = realname;
		}

		public IllCaseUserInfo getIllcaseUserInfo() {
			return illcaseUserInfo;
		}

		public void setIllcaseUserInfo(IllCaseUserInfo illcaseUserInfo) {
			this.illcaseUserInfo = illcaseUserInfo;
		}

      }

     /**
      * One page of results as Gson fills it from the reply: the total field, the page number and
      * the items of this page. The setters allow building a page by hand.
      */
     public static class IllCaseSameRecommandPageBean{
		private int total;

		private int page;

		private List<IllCaseSameInfo> list;

		public int getTotal() {
			return total;
		}

		public int getPage() {
			return page;
		}

		public List<IllCaseSameInfo> getList() {
			return list;
		}

		public void setTotal(int total) {
			this.total = total;
		}

		public void setPage(int page) {
			this.page = page;
		}

		public void setList(List<IllCaseSameInfo> list) {
			this.list = list;
		}
	}

	/**
	 * Request parameters, filled only by the constructor and setters; _doInBackground checks them
	 * before any network call.
	 */
	public static class IllCaseSameRecommandBean{
		private String category;
		private int page;
		private String dpnumber;

		public IllCaseSameRecommandBean(String category,int page, String dpnumber){
			this.category = category;
			this.page = page;
			this.dpnumber = dpnumber;
		}

		public String getCategory(){
			return category;
		}

		public int getPage(){
			return page;
		}

		public void setCategory(String category){
			this.category = category;
		}

		public void setPage(int page){
			this.page = page;
		}

		public String getDpnumber() {
			return dpnumber;
		}

		public void setDpnumber(String dpnumber) {
			this.dpnumber = dpnumber;
		}
	}


}
