/*
 * Contract for a remote per-user file store. It covers browsing the whole directory tree, a
 * folder's subfolders and its resources, and creating, renaming and deleting folders and
 * resources. It also covers uploading a file, downloading a resource to a local path, keyword
 * search with paging, changing a resource's status, and posting or listing reviews.
 */
package net.eltatra.doctor.dao2;

import java.io.File;
import java.util.List;

import net.eltatra.doctor.bean.CloudResourceList;
import net.eltatra.doctor.bean.DirectoryTree;
import net.eltatra.doctor.bean.DoctorReview;

public interface StorageApi {

	public DirectoryTree getAllDirectories();

	public DirectoryTree getSubDirectories(String parentGuid);

	public CloudResourceList getResourcesByDir(String dirGuid);

	public boolean downloadResource(String localPath, String remoteGuid);

	public boolean createResource(String resourceName, String directoryGuid, String resourceGuid, int isPublic);

	public String uploadResource(File file);

	public String createDirectory(String parentGuid, String folderName);

	public boolean deleteDirectory(String directoryId);

	public CloudResourceList searchResources(String keyword, int pageNo, int pageSize);

	public boolean changeStatus(String resourceId, int status);

	public boolean updateDirectory(String directoryId, String newName);

	public boolean deleteResource(String resourceId);

	public boolean updateResource(String resourceId, String newName);

	public boolean createReview(String resourceId, String reviewContent, String reviewDegree);

	public List<DoctorReview> getReviewsByResourceId(String resourceId);
}
