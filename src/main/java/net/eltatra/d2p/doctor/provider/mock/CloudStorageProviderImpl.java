/*
 * Serves cloud storage calls from memory. A static list shared by all instances is filled once
 * with twenty sample resources, and searchResources filters it by title. Every other operation
 * returns a fixed value (null, empty string, true or false) and never reads or changes the list.
 */
package net.eltatra.d2p.doctor.provider.mock;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.CloudDirectoryResult;
import net.eltatra.d2p.doctor.beans.CloudResource;
import net.eltatra.d2p.doctor.beans.CloudResourceResult;
import net.eltatra.d2p.doctor.beans.Review;
import net.eltatra.d2p.doctor.provider.CloudStorageProvider;

public class CloudStorageProviderImpl implements CloudStorageProvider {

	/**
	 * Filled by the first constructor call and kept for the life of the class.
	 */
	private static List<CloudResource> list = new ArrayList<CloudResource>();
	public CloudStorageProviderImpl() {
		// Locking on the list and checking that it is empty make sure it is filled once even if
		// several instances are created. Without the check, each new instance would add twenty
		// more entries.
		synchronized (list) {
			if (list.isEmpty()) {
				generateResources();
			}
		}
	}

	@Override
	public CloudDirectoryResult getAllDirectories() {
		return null;
	}

	@Override
	public CloudDirectoryResult getSubDirectories(String parentId) {
		return null;
	}

	@Override
	public String createDirectory(String parentDirectory, String name) {
		return "";
	}

	@Override
	public boolean deleteDirectory(String id) {
		return true;
	}

	@Override
	public boolean updateDirectory(String directoryId, String newName) {
		return true;
	}

	@Override
	public boolean changeStatus(String resourceId, int status) {
		return true;
	}

	@Override
	public boolean createResource(String title, String directory, String resourceUrl,
			int isPublic) {
		return false;
	}

	@Override
	public CloudResourceResult searchResources(String keyWord, int start,
			int limit) {
		// The start and limit arguments are ignored, and every match is returned. An empty keyword
		// matches all twenty entries, while a null keyword makes contains throw.
		List<CloudResource> results = new ArrayList<CloudResource>();
		for (CloudResource cloudResource : list) {
			if (cloudResource.getResourceTitle().contains(keyWord)) {
				results.add(cloudResource);
			}
		}

		CloudResourceResult result = new CloudResourceResult();
		result.setResources(results);
		// The count equals the number of matches returned, not a total before paging.
		result.setCount(results.size());

		return result;
	}

	@Override
	public CloudResourceResult getResourcesByDir(String dirId) {
		return null;
	}

	@Override
	public boolean updateResource(String id, String newName) {
		return false;
	}

	@Override
	public boolean deleteResource(String id) {
		return false;
	}

	@Override
	public String uploadResource(File file) {
		return null;
	}

	@Override
	public boolean downloadResource(String localPath, String fileId) {
		return false;
	}

	/**
	 * Builds two batches of ten, with titles made of a fixed prefix plus the digits 0 to 9.
	 * Searching "1" therefore matches one title from each batch, giving 2 results. Authors are
	 * "Json" plus the same index.
	 */
	private void generateResources() {
		List<CloudResource> cloudResources = new ArrayList<CloudResource>();
		for (int i = 0; i < 10; i++) {
			CloudResource cloudResource = new CloudResource();
			cloudResource.setResourceTitle("个人照片" + i);
			cloudResource.setResourceSize(1000L);
			cloudResource.setResourceDownloadTime(12);
			cloudResource.setResourceUploadTime(122L);
			cloudResource.setResourceAuthor("Json" + i);
			cloudResource.setResourceType("1");
			cloudResource.setResourcePath("http://");
			cloudResources.add(cloudResource);
		}
		for (int i = 0; i < 10; i++) {
			CloudResource cloudResource = new CloudResource();
			cloudResource.setResourceTitle("视频" + i);
			cloudResource.setResourceSize(1000L);
			cloudResource.setResourceDownloadTime(12);
			cloudResource.setResourceUploadTime(122L);
			cloudResource.setResourceAuthor("Json" + i);
			cloudResource.setResourceType("1");
			cloudResource.setResourcePath("http://");
			cloudResources.add(cloudResource);
		}
		// Added in one step after both batches are built.
		list.addAll(cloudResources);
	}

	@Override
	public boolean createReview(String resourceId, String review, String grade) {
		return false;
	}

	@Override
	public List<Review> getReviewsByResourceId(String resourceId) {
		return null;
	}
}
