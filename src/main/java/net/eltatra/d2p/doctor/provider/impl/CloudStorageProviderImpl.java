/*
 * Client for an HTTP storage API covering directories, resources, file upload and download, and
 * reviews. Every call builds a form map, posts it with HttpUtils, and maps the JSON reply onto a
 * result bean with Gson. The dpnumber field identifies the user, and a directory argument of "/"
 * is replaced by dpnumber to address that user's root. No method throws: exceptions are printed
 * and the method returns null or false instead. Boolean methods report true only when the reply's
 * status is 200.
 */
package net.eltatra.d2p.doctor.provider.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eltatra.d2p.doctor.beans.CloudDirectoryResult;
import net.eltatra.d2p.doctor.beans.CloudResourceResult;
import net.eltatra.d2p.doctor.beans.CloudStorageResult;
import net.eltatra.d2p.doctor.beans.Review;
import net.eltatra.d2p.doctor.provider.CloudStorageProvider;
import net.eltatra.d2p.doctor.utils.HttpUtils;

import org.jivesoftware.smack.XMPPConnection;

public class CloudStorageProviderImpl implements CloudStorageProvider {

	/**
	 * Both constructors overwrite this initial value. It is sent with most requests as the user
	 * identifier and stands in for the root directory "/".
	 */
	private String dpnumber = "unkonwn";
	String basePath = "http://203.0.113.10:8680/DoctorAPI/";
	
	public CloudStorageProviderImpl(XMPPConnection connection) {
		// Keeps the part of the logged-in user before "@", so "100000001@host/Smack" becomes
		// "100000001". A user string without "@" makes indexOf return -1, and substring then
		// throws.
		dpnumber = connection.getUser().substring(0, connection.getUser().indexOf("@"));
	}
	public CloudStorageProviderImpl(String dpnumber) {
		this.dpnumber = dpnumber;
	}
	
	/**
	 * Standalone entry point that posts a fixed target and message to a system message endpoint on
	 * another port and prints the raw reply.
	 */
	public static void main(String[] args) {
		
		try {
			
			String path ="http://203.0.113.10:9090/plugins/systemmessage/send";
			Map<String, String> params = new HashMap<String, String>();
			params.put("action", "dpnumber");
			params.put("target", "100000001");
			params.put("message", "test");
			String html = HttpUtils.doPost(path, params, "utf-8");
			System.out.println(html);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String createDirectory(String parentDirectory, String name) {
		
		String directoryId = null;
		try {
			
			String path = basePath+"api/storage/createdir";
			Map<String, String> params = new HashMap<String, String>();
			// A parent of "/" is sent as dpnumber, the root identifier. A null parentDirectory
			// throws here; the exception is caught, and the method returns null.
			params.put("parentDir", parentDirectory.equals("/")?dpnumber:parentDirectory);
			params.put("dirName", name);
			params.put("dpnumber", dpnumber);
			String html = HttpUtils.doPost(path, params, "utf-8");
			System.out.println(html);
			Gson gson = new Gson();
			CloudStorageResult result = gson.fromJson(html, CloudStorageResult.class);
			// On success the new directory's id travels in the message field. Any other status, or
			// a reply Gson parses to null, leaves directoryId null.
			if(result.getStatus()==200) {
				
				directoryId=result.getMessage();
				
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return directoryId;
		
	}

	@Override
	public boolean deleteDirectory(String guid) {
		// Stays false unless the request completes and the reply status is 200. A reply that
		// parses to null throws on getStatus and is caught, which also leaves false.
		boolean ret = false;
		try {
			
			String path = basePath+"api/storage/deletedir";
			Map<String, String> params = new HashMap<String, String>();
			params.put("directoryId", guid);
			params.put("dpnumber", dpnumber);
			String html = HttpUtils.doPost(path, params, "utf-8");
			Gson gson = new Gson();
			CloudStorageResult result = gson.fromJson(html, CloudStorageResult.class);
			if(result.getStatus()==200) {
				ret = true;
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
		
	}

	@Override
	public boolean updateDirectory(String guid, String name) {
		boolean ret = false;
		try {
			
			String path = basePath+"api/storage/updatedir";
			Map<String, String> params = new HashMap<String, String>();
			params.put("directoryId", guid);
			params.put("dpnumber", dpnumber);
			params.put("newName", name);
			String html = HttpUtils.doPost(path, params, "utf-8");
			Gson gson = new Gson();
			CloudStorageResult result = gson.fromJson(html, CloudStorageResult.class);
			if(result.getStatus()==200) {
				
				ret = true;
				
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
		
	}

	@Override
	public boolean changeStatus(String resourceId,int status) {
		
		boolean ret = false;
		try {
			
			String path = basePath+"api/storage/changeStatus";
			Map<String, String> params = new HashMap<String, String>();
			params.put("dpnumber", dpnumber);
			params.put("resourceId", resourceId);
			// The status is sent as its decimal string; the server decides which values are valid.
			params.put("status", String.valueOf(status));
			String html = HttpUtils.doPost(path, params, "utf-8");
			Gson gson = new Gson();
			CloudStorageResult result = gson.fromJson(html, CloudStorageResult.class);
			if(result.getStatus()==200) {
				
				ret = true;
				
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
		
	}

	@Override
	public CloudResourceResult searchResources(String keyword, int pageIndex, int pageSize) {
		
		CloudResourceResult resourceResult = null;
		try {
			
			String path = basePath+"api/storage/searchresource";
			Map<String, String> params = new HashMap<String, String>();
			params.put("dpnumber", dpnumber);
			params.put("keyword", keyword);
			// The caller's pageIndex is sent under the name pageNo, with no range check on either
			// paging value.
			params.put("pageNo", String.valueOf(pageIndex));
			params.put("pageSize", String.valueOf(pageSize));
			String html = HttpUtils.doPost(path, params, "utf-8");
			Gson gson = new Gson();
			resourceResult = gson.fromJson(html, CloudResourceResult.class);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return resourceResult;
		
	}

	@Override
	public CloudDirectoryResult getSubDirectories(String guid) {
		
		CloudDirectoryResult dirResult = null;
		try {
			
			String path = basePath+"api/storage/getsubdir";
			Map<String, String> params = new HashMap<String, String>();
			params.put("dpnumber", dpnumber);
			// Passing "/" lists the user's top-level directories by sending dpnumber as the
			// directory id.
			params.put("directoryId", guid.equals("/")?dpnumber:guid);
			String html = HttpUtils.doPost(path, params, "utf-8");
			System.out.println(html);
			Gson gson = new Gson();
			dirResult = gson.fromJson(html, CloudDirectoryResult.class);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return dirResult;
		
	}

	@Override
	public boolean createResource(String name, String directoryId, String data,int isPublic) {
		
		boolean ret = false;
		try {
			
			
			// The directory is resolved before the request is built. A null directoryId throws
			// here and yields false.
			String dir = directoryId.equals("/")?dpnumber:directoryId;
			String path = basePath+"api/storage/createresource";
			Map<String, String> params = new HashMap<String, String>();
			params.put("dpnumber", dpnumber);
			params.put("title", name);
			params.put("directory", dir);
			// The data argument is sent under the resourceId field, not as file content.
			params.put("resourceId", data);
			params.put("isPublic", String.valueOf(isPublic));
			String html = HttpUtils.doPost(path, params, "utf-8");
			Gson gson = new Gson();
			CloudStorageResult result = gson.fromJson(html, CloudStorageResult.class);
			if(result.getStatus()==200) {
				
				ret = true;
				
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
		
	}

	@Override
	public boolean updateResource(String guid, String title) {
		boolean ret = false;
		try {
			
			String path = basePath+"api/storage/updateresource";
			Map<String, String> params = new HashMap<String, String>();
			// This request carries only the resource id and new name, with no dpnumber.
			params.put("resourceId", guid);
			params.put("newName", title);
			String html = HttpUtils.doPost(path, params, "utf-8");
			Gson gson = new Gson();
			CloudStorageResult result = gson.fromJson(html, CloudStorageResult.class);
			if(result.getStatus()==200) {
				ret = true;
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
		
	}

	@Override
	public boolean deleteResource(String guid) {
		boolean ret = false;
		try {
			
			String path = basePath+"api/storage/deleteresource";
			Map<String, String> params = new HashMap<String, String>();
			params.put("resourceId", guid);
			String html = HttpUtils.doPost(path, params, "utf-8");
			Gson gson = new Gson();
			CloudStorageResult result = gson.fromJson(html, CloudStorageResult.class);
			if(result.getStatus()==200) {
				ret = true;
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	@Override
	public CloudResourceResult getResourcesByDir(String dirId) {
		
		CloudResourceResult result = null;
		try {
			
			String path = basePath+"api/storage/getresourcebydir";
			Map<String, String> params = new HashMap<String, String>();
			// The only parameter is the directory id, with "/" mapped to dpnumber.
			params.put("directoryId", dirId.equals("/")?dpnumber:dirId);
			String html = HttpUtils.doPost(path, params, "utf-8");
			Gson gson = new Gson();
			result = gson.fromJson(html, CloudResourceResult.class);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;
		
	}
	@Override
	public String uploadResource(File file) {
		
		String resourceId = null;
		try {

			// Sends the file as a multipart field named "file", with dpnumber in the query string
			// rather than in the form.
			String html = HttpUtils.uploadFileClient(file, "file", basePath+"api/storage/upload?dpnumber="+dpnumber);
			System.out.println(html);
			Gson gson = new Gson();
			CloudStorageResult result = gson.fromJson(html,  CloudStorageResult.class);
			// The new id is read from the data field, unlike createDirectory, which uses message.
			// The status is not checked, so any parsed reply returns whatever data holds.
			resourceId = result.getData();
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return resourceId;
	}
	
	@Override
	public boolean downloadResource(String localPath, String resourceId) {
		
		
		boolean ret = false;
		InputStream input = null;
		FileOutputStream output = null;
		try {
			input = HttpUtils.getInputStreamFromUrl(basePath+"api/storage/download?guid="+resourceId);
			output = new FileOutputStream(localPath);
			
			byte[] buf = new byte[8192];
			int len = 0;
			// Copies in 8192-byte chunks. The loop ends when read returns 0 or -1.
			while((len=input.read(buf))>0) {
				output.write(buf, 0, len);
			}
			// Reached only after the whole stream is copied. A failure part way leaves false and
			// may leave a partial file at localPath.
			ret = true;
			
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(input!=null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(output!=null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		return ret;
	}
	@Override
	public CloudDirectoryResult getAllDirectories() {
		
		CloudDirectoryResult dirResult = null;
		try {
			// Fetches every directory of the user in one call, identified only by dpnumber.
			String path = basePath+"api/storage/getdirsbyuid";
			Map<String, String> params = new HashMap<String, String>();
			params.put("dpnumber", dpnumber);
			String html = HttpUtils.doPost(path, params, "utf-8");
			Gson gson = new Gson();
			dirResult = gson.fromJson(html, CloudDirectoryResult.class);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return dirResult;
		
	}
	@Override
	public boolean createReview(String resourceId, String content,String degree) {
		
		boolean ret = false;
		try {
			
			String path = basePath+"api/storage/createreview";
			Map<String, String> params = new HashMap<String, String>();
			
			params.put("resourceGuid", resourceId);
			params.put("reviewAuthor", dpnumber);
			params.put("reviewContent", content);
			params.put("reviewDegree", degree);
			// The review time is the client clock in epoch milliseconds, and the author is always
			// this provider's dpnumber.
			params.put("reviewTime", String.valueOf(new Date().getTime()));
			String html = HttpUtils.doPost(path, params, "utf-8");
			Gson gson = new Gson();
			CloudStorageResult result = gson.fromJson(html, CloudStorageResult.class);
			if(result.getStatus()==200) {
				
				ret = true;
				
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
		
	}
	@Override
	public List<Review> getReviewsByResourceId(String resourceId) {
		
		List<Review> list = null;
		try {
			
			String path = basePath+"api/storage/reviewlist";
			Map<String, String> params = new HashMap<String, String>();
			params.put("resourceGuid", resourceId);
			// This read request also sends the current epoch milliseconds as reviewTime.
			params.put("reviewTime", String.valueOf(new Date().getTime()));
			String html = HttpUtils.doPost(path, params, "utf-8");
			Gson gson = new Gson();
			list = new ArrayList<Review>();
			// A TypeToken is needed because ArrayList<Review>.class cannot express the element
			// type. A reply that parses to null makes the method return null.
			Type type = new TypeToken<ArrayList<Review>>(){}.getType();
			list = gson.fromJson(html, type);
			
		} catch(Exception e) {
			e.printStackTrace();
			// On any exception the caller gets an empty list rather than null.
			list = new ArrayList<Review>();
		}
		return list;
		
	}

}
