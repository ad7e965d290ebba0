/*
 * Implements StorageApi by POSTing form parameters to endpoints under basePath through HttpUtil,
 * then parsing the JSON reply with Gson, all on the calling thread. Most calls send the dpnumber
 * given to the constructor, and a directory guid of "/" is sent as dpnumber instead. No API method
 * throws: any exception is printed, and the method returns its starting value. That is null for
 * objects and ids, false for flags, and an empty list for reviews when the failure comes before
 * parsing completes.
 */
package net.eltatra.doctor.dao2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eltatra.doctor.bean.ApiResponse;
import net.eltatra.doctor.bean.CloudResourceList;
import net.eltatra.doctor.bean.DirectoryTree;
import net.eltatra.doctor.bean.DoctorReview;
import net.eltatra.doctor.util2.HttpUtil;

public class StorageApiImpl implements StorageApi {

	/**
	 * Prefix for each endpoint; every method appends a relative path such as
	 * api/storage/createdir.
	 */
	String basePath = "http://203.0.113.10:18680/DoctorAPI/";

	/**
	 * Overwritten by the only constructor, so it holds exactly the value the caller passed, even
	 * null.
	 */
	private String dpnumber = "unkonwn";

	//调用时需要传入dpnumber参数
	public StorageApiImpl(String dpnumber) {
		this.dpnumber = dpnumber;
	}

	//    http post demo
	public static void main(String[] args) {
		// Posts a fixed action, target and message to a separate system-message endpoint and
		// prints the raw reply; a failure only prints a stack trace.
		try {
			Map<String, String> params = new HashMap<>();
			params.put("action", "dpnumber");
			params.put("target", "100000001");
			params.put("message", "test");
			String response = HttpUtil.doPost("http://203.0.113.10:9090/plugins/systemmessage/send",
					params);
			System.out.println(response);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches the tree for dpnumber in one request and returns whatever Gson builds from the
	 * reply, or null if the request or parsing throws.
	 */
	@Override
	public DirectoryTree getAllDirectories() {
		DirectoryTree directoryTree = null;

		try {
			String methodName = "api/storage/getdirsbyuid";
			Map<String, String> params = new HashMap<>();
			params.put("dpnumber", dpnumber);
			String responseString = HttpUtil.doPost(basePath + methodName, params);
			Gson gson = new Gson();
			directoryTree = gson.fromJson(responseString, DirectoryTree.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return directoryTree;
	}

	@Override
	public DirectoryTree getSubDirectories(String parentGuid) {
		DirectoryTree directoryTree = null;
		try {
			String methodName = "api/storage/getsubdir";
			Map<String, String> params = new HashMap<>();
			params.put("dpnumber", dpnumber);
			// Evaluated inside the try, so a null parentGuid throws here and the method returns
			// null. Example: "/" sends directoryId=dpnumber.
			params.put("directoryId", parentGuid.equals("/") ? dpnumber : parentGuid);
			String responseString = HttpUtil.doPost(basePath + methodName, params);
			System.out.println(responseString);
			Gson gson = new Gson();
			directoryTree = gson.fromJson(responseString, DirectoryTree.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return directoryTree;
	}

	/**
	 * Returns the new directory id, taken from the reply's message field, only when status is 200;
	 * any other status, or an exception, gives null.
	 */
	@Override
	public String createDirectory(String currentGuid, String newFolderName) {
		String dirId = null;
		try {
			String methodName = "api/storage/createdir";
			Map<String, String> params = new HashMap<>();
			// Example: creating "Scans" at "/" sends parentDir=dpnumber and dirName=Scans.
			params.put("parentDir", currentGuid.equals("/") ? dpnumber : currentGuid);
			params.put("dirName", newFolderName);
			params.put("dpnumber", dpnumber);
			String responseString = HttpUtil.doPost(basePath + methodName, params);
			System.out.println(responseString);
			ApiResponse apiResponse = new Gson().fromJson(responseString, ApiResponse.class);
			if (apiResponse.getStatus() == 200) {
				dirId = apiResponse.getMessage();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dirId;
	}

	/**
	 * Returns true only when the reply parses and its status is 200; an exception during the
	 * request or parse leaves false.
	 */
	@Override
	public boolean deleteDirectory(String directoryId) {
		boolean flag = false;
		try {
			String methodName = "api/storage/deletedir";
			Map<String, String> params = new HashMap<>();
			params.put("directoryId", directoryId);
			params.put("dpnumber", dpnumber);
			String responseString = HttpUtil.doPost(basePath + methodName, params);
			ApiResponse apiResponse = new Gson().fromJson(responseString, ApiResponse.class);
			flag = apiResponse.getStatus() == 200;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	@Override
	public CloudResourceList searchResources(String keyWord, int pageNo, int pageSize) {
		CloudResourceList cloudResourceList = null;
		try {
			String methodName = "api/storage/searchresource";
			Map<String, String> params = new HashMap<>();
			params.put("dpnumber", dpnumber);
			params.put("keyword", keyWord);
			// Paging values go as decimal strings: pageNo 2 and pageSize 20 are sent as "2" and
			// "20". What page numbering means is left to the server.
			params.put("pageNo", String.valueOf(pageNo));
			params.put("pageSize", String.valueOf(pageSize));
			String responseString = HttpUtil.doPost(basePath + methodName, params);
			Gson gson = new Gson();
			cloudResourceList = gson.fromJson(responseString, CloudResourceList.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cloudResourceList;
	}

	/**
	 * Status is sent as its decimal string, and only status 200 in the reply gives true.
	 */
	@Override
	public boolean changeStatus(String resourceId, int status) {
		boolean flag = false;
		try {
			String methodName = "api/storage/changeStatus";
			Map<String, String> params = new HashMap<>();
			params.put("dpnumber", dpnumber);
			params.put("resourceId", resourceId);
			params.put("status", String.valueOf(status));
			String responseString = HttpUtil.doPost(basePath + methodName, params);
			ApiResponse apiResponse = new Gson().fromJson(responseString, ApiResponse.class);
			flag = apiResponse.getStatus() == 200;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Sends directoryId, dpnumber and newName; true only on reply status 200.
	 */
	@Override
	public boolean updateDirectory(String directoryId, String newDirName) {
		boolean flag = false;
		try {
			String methodName = "api/storage/updatedir";
			Map<String, String> params = new HashMap<>();
			params.put("directoryId", directoryId);
			params.put("dpnumber", dpnumber);
			params.put("newName", newDirName);
			String responseString = HttpUtil.doPost(basePath + methodName, params);
			ApiResponse apiResponse = new Gson().fromJson(responseString, ApiResponse.class);
			flag = apiResponse.getStatus() == 200;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Sends only resourceId, with no dpnumber; true only on reply status 200.
	 */
	@Override
	public boolean deleteResource(String resourceId) {
		boolean flag = false;
		try {
			String methodName = "api/storage/deleteresource";
			Map<String, String> params = new HashMap<>();
			params.put("resourceId", resourceId);
			String responseString = HttpUtil.doPost(basePath + methodName, params);
			ApiResponse apiResponse = new Gson().fromJson(responseString, ApiResponse.class);
			flag = apiResponse.getStatus() == 200;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Sends resourceId and newName without dpnumber; true only on reply status 200.
	 */
	@Override
	public boolean updateResource(String resourceId, String resourceName) {
		boolean flag = false;
		try {
			String methodName = "api/storage/updateresource";
			Map<String, String> params = new HashMap<>();
			params.put("resourceId", resourceId);
			params.put("newName", resourceName);
			String responseString = HttpUtil.doPost(basePath + methodName, params);
			ApiResponse apiResponse = new Gson().fromJson(responseString, ApiResponse.class);
			flag = apiResponse.getStatus() == 200;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * reviewAuthor is always this instance's dpnumber.
	 */
	@Override
	public boolean createReview(String resourceId, String reviewContent, String reviewDegree) {
		boolean flag = false;
		try {
			String methodName = "api/storage/createreview";
			Map<String, String> params = new HashMap<>();
			params.put("resourceGuid", resourceId);
			params.put("reviewAuthor", dpnumber);
			params.put("reviewContent", reviewContent);
			params.put("reviewDegree", reviewDegree);

			// Current epoch milliseconds of this device, taken when the call is made.
			params.put("reviewTime", String.valueOf(new Date().getTime()));
			String responseString = HttpUtil.doPost(basePath + methodName, params);
			ApiResponse apiResponse = new Gson().fromJson(responseString, ApiResponse.class);
			flag = apiResponse.getStatus() == 200;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	@Override
	public List<DoctorReview> getReviewsByResourceId(String resourceId) {
		// Starts as an empty list, so a failure before the Gson assignment returns this empty list
		// rather than null.
		List<DoctorReview> resources = new ArrayList<>();
		try {
			String methodName = "api/storage/reviewlist";
			Map<String, String> params = new HashMap<>();
			params.put("resourceGuid", resourceId);

			// reviewTime is sent here too, set to the current time.
			params.put("reviewTime", String.valueOf(new Date().getTime()));
			String responseString = HttpUtil.doPost(basePath + methodName, params);
			Gson gson = new Gson();
			// The TypeToken keeps the element type, so Gson builds DoctorReview items instead of
			// generic maps.
			resources = gson.fromJson(responseString,
					new TypeToken<ArrayList<DoctorReview>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resources;
	}

	/**
	 * Sends only directoryId, with "/" mapped to dpnumber; a null dirGuid throws inside the try
	 * and gives null.
	 */
	@Override
	public CloudResourceList getResourcesByDir(String dirGuid) {
		CloudResourceList cloudResourceList = null;
		try {
			String methodName = "api/storage/getresourcebydir";
			Map<String, String> params = new HashMap<>();
			params.put("directoryId", dirGuid.equals("/") ? dpnumber : dirGuid);
			String responseString = HttpUtil.doPost(basePath + methodName, params);
			Gson gson = new Gson();
			cloudResourceList = gson.fromJson(responseString, CloudResourceList.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cloudResourceList;
	}

	/**
	 * Copies the bytes read from basePath plus download?guid=remoteGuid into localPath, returning
	 * true only when the copy loop reaches end of stream.
	 */
	@Override
	public boolean downloadResource(String localPath, String remoteGuid) {
		boolean flag = false;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			String methodName = "api/storage/download";
			inputStream = HttpUtil
					.getInputStreamFromUrl(basePath + methodName + "?guid=" + remoteGuid);
			// Creates localPath or truncates an existing file. A failure during the copy leaves
			// whatever bytes were already written in the file.
			fileOutputStream = new FileOutputStream(localPath);
			byte[] buffer = new byte[8192];
			int count;
			// Reads up to 8192 bytes at a time and writes exactly the count read, until read
			// signals end of stream.
			while ((count = inputStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, count);
			}
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}

	@Override
	public boolean createResource(String resourceName, String directoryGuid, String resourceGuid,
														int isPublic) {
		boolean flag = false;

		try {
			// Resolved inside the try, so a null directoryGuid yields false instead of throwing.
			String directory = directoryGuid.equals("/") ? dpnumber : directoryGuid;

			String methodName = "api/storage/createresource";
			Map<String, String> params = new HashMap<>();
			params.put("dpnumber", dpnumber);
			params.put("title", resourceName);
			params.put("directory", directory);
			params.put("resourceId", resourceGuid);
			// Example: isPublic 1 is sent as "1".
			params.put("isPublic", String.valueOf(isPublic));
			String responseString = HttpUtil.doPost(basePath + methodName, params);
			ApiResponse apiResponse = new Gson().fromJson(responseString, ApiResponse.class);
			flag = apiResponse.getStatus() == 200;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	@Override
	public String uploadResource(File file) {
		String guid = null;
		// dpnumber goes in the query string here; the file itself goes through
		// HttpUtil.uploadFileClient under the name "file".
		String methodName = "api/storage/upload?dpnumber=" + dpnumber;

		try {
			String responseString = HttpUtil.uploadFileClient(file, "file", basePath + methodName);
			System.out.println(responseString);
			Gson gson = new Gson();
			ApiResponse apiResponse = gson.fromJson(responseString, ApiResponse.class);
			// The guid is read from the reply's data field, not from message as in
			// createDirectory, and is returned without checking the status.
			guid = apiResponse.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return guid;
	}
}
