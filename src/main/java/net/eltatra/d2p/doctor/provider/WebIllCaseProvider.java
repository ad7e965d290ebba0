package net.eltatra.d2p.doctor.provider;

import java.util.List;

import net.eltatra.d2p.doctor.beans.IllCaseComments;
import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.d2p.doctor.beans.IllcaseSummary;
import net.eltatra.d2p.exceptions.NoResponseException;

public interface WebIllCaseProvider {
	/**
	 * 添加一个病例
	 * @param illCaseInfo 病例信息
	 * @return
	 */
	boolean addIllCase(IllCaseInfo illCaseInfo) throws NoResponseException;
	/**
	 * 根据病例GUID获取病例信息
	 * @param guid
	 * @return
	 */
	String getWebIllCaseInfoByGuid(String guid);
	/**
	 * 添加评论
	 * @param comments
	 * @return
	 */
	boolean addComments(IllCaseComments comments);
	/**
	 * 根据病例GUID获取评论列表
	 * @param guid
	 * @return
	 */
	List<IllCaseComments> getCommentsList(String guid);
	/**
	 * 删除病例
	 * @param guid
	 * @return
	 */
	boolean deleteIllCase(String guid);
	/**
	 * 获取推送消息，主要是派发侦听事件
	 * @param lastCheckTime
	 */
	void checkIllCaseStatus(long lastCheckTime);
	/**
	 * 获取新的病例内容
	 * @param lastTime
	 * @param direction
	 * @return
	 */
	List<IllCaseInfo> getNewIllCaseInfos(long lastTime, int direction);
	/**
	 * 添加新病例的侦听器
	 * @param listener
	 */
	void addNewIllCaseListener(NewIllCaseListener listener);
	/**
	 * 新病例消息推送侦听器
	 *
	 */
	public interface NewIllCaseListener {
		void process(String manager, String guid);
	}

	List<IllcaseSummary> search(String keyWord);
}
