package net.eltatra.d2p.doctor.provider;

import java.io.File;
import java.util.List;

import net.eltatra.d2p.doctor.beans.CloudDirectoryResult;
import net.eltatra.d2p.doctor.beans.CloudResourceResult;
import net.eltatra.d2p.doctor.beans.Review;

public interface CloudStorageProvider {
	/**
	 * 获取所有目录，并以树的形式返回
	 * @return
	 */
	CloudDirectoryResult getAllDirectories();
	/**
	 * 获取某个目录下的所有子目录
	 * @param parent
	 * @return
	 */
	CloudDirectoryResult getSubDirectories(String parent);
	/**
	 * 在某个目录下创建子目录
	 * @param parent
	 * @param name
	 * @return
	 */
	String createDirectory(String parent, String name);
	/**
	 * 修改某个目录
	 * @param directoryId
	 * @return
	 */
	boolean updateDirectory(String directoryId, String name);
	/**
	 * 删除某个目录
	 * @param directoryId
	 * @return
	 */
	boolean deleteDirectory(String directoryId);
	/**获取某个目录下所有资源
	 * @param directoryId
	 * @return
	 */
	CloudResourceResult getResourcesByDir(String directoryId);
	/**
	 * 搜索所有资源
	 * @param keyword
	 * @return
	 */
	CloudResourceResult searchResources(String keyword, int pageNo, int pageSize);
	/**
	 * 根据资源ID获取评论列表
	 * @param resourceId
	 * @return
	 */
	List<Review> getReviewsByResourceId(String resourceId);
	/**
	 * 创建评论
	 * @param resourceId
	 * @param content
	 * @param degree
	 * @return
	 */
	boolean createReview(String resourceId, String content, String degree);
	/**
	 * 修改资源状态
	 * @param resourceId
	 * @param status
	 * @return
	 */
	boolean changeStatus(String resourceId, int status);
	/**
	 * 上传资源文件
	 * @param file
	 * @return
	 */
	String uploadResource(File file);
	/**
	 * 下载资源文件
	 * @param localPath
	 * @param resourceId
	 * @return
	 */
	boolean downloadResource(String localPath, String resourceId);
	/**
	 * 创建资源
	 * @param name
	 * @param directoryId
	 * @param resourceId
	 * @param isPublic
	 * @return
	 */
	boolean createResource(String name, String directoryId, String resourceId, int isPublic);
	/**
	 * 修改资源名
	 * @param resourceId
	 * @param newName
	 * @return
	 */
	boolean updateResource(String resourceId, String newName);
	/**
	 * 删除资源
	 * @param resourceId
	 * @return
	 */
	boolean deleteResource(String resourceId);
}
