/*
 * Stand-in back end (see Backend): the cloud drive, api/storage/*. Folders and files belong to the dpnumber that
 * made them; a user's root folder has the user's dpnumber as its id. Uploaded bytes are kept with the served files
 * and downloaded by guid; a file is listed once createresource names it. Search finds titles holding the keyword
 * among public files and the user's own. Answers are ApiResponse {status, message, data} unless the caller parses
 * another shape.
 */
package backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Storage {

	static final String API = "/DoctorAPI/api/storage/";

	public static class Dir {
		public String guid, name, parentId, createBy;
		public long createAt;
	}

	public static class Resource {
		public String resourceGuid, resourceTitle, resourceParent, resourceAuthor, resourceType;
		public long resourceSize, resourceUploadTime;
		public int resourceDownloadTime, isPublic;
		public Set<String> likes = new HashSet<>();
	}

	public static class Review {
		public String resourceGuid, reviewAuthor, reviewContent;
		public double reviewDegree;
		public long reviewTime;
	}

	static void register(Backend b) {
		Store s = b.store;
		b.on(API + "upload", r -> {
			if (r.files.isEmpty() || s.account(r.p("dpnumber")) == null) {
				return reply(400, "no file", null);
			}
			String guid = Store.token();
			s.files.put(file(guid), r.files.get(0).data);
			return reply(200, b.url() + API + "download?guid=" + guid, guid);
		});
		b.on(API + "createresource", r -> {
			byte[] data = s.files.get(file(r.p("resourceId")));
			if (data == null || s.account(r.p("dpnumber")) == null) {
				return reply(400, "no such upload", null);
			}
			Resource res = new Resource();
			res.resourceGuid = r.p("resourceId");
			res.resourceTitle = r.p("title");
			res.resourceParent = r.p("directory");
			res.resourceAuthor = r.p("dpnumber");
			res.resourceType = res.resourceTitle.contains(".") ? res.resourceTitle.substring(res.resourceTitle.lastIndexOf('.') + 1) : "";
			res.resourceSize = data.length;
			res.resourceUploadTime = System.currentTimeMillis();
			res.isPublic = "1".equals(r.p("isPublic")) ? 1 : 0;
			s.resources.add(res);
			return reply(200, "ok", res.resourceGuid);
		});
		b.on(API + "download", r -> {
			Resource res = resource(s, r.p("guid"));
			// A download counts once: the app's downloaders first ask for the length with a POST, then
			// fetch byte ranges; the GET of the whole file or of its first range is the one counted.
			if (res != null && "GET".equals(r.method) && (r.range == null || r.range.startsWith("bytes=0-"))) {
				res.resourceDownloadTime++;
			}
			return s.files.get(file(r.p("guid")));
		});
		b.on(API + "changeStatus", r -> {
			Resource res = resource(s, r.p("resourceId"));
			if (res == null || !res.resourceAuthor.equals(r.p("dpnumber"))) {
				return reply(404, "no such file", null);
			}
			res.isPublic = Integer.parseInt(r.p("status"));
			return reply(200, "ok", null);
		});
		b.on(API + "updateresource", r -> {
			Resource res = resource(s, r.p("resourceId"));
			if (res == null) {
				return reply(404, "no such file", null);
			}
			res.resourceTitle = r.p("newName");
			return reply(200, "ok", null);
		});
		b.on(API + "deleteresource", r -> {
			Resource res = resource(s, r.p("resourceId"));
			if (res == null) {
				return reply(404, "no such file", null);
			}
			s.resources.remove(res);
			s.files.remove(file(res.resourceGuid));
			return reply(200, "ok", null);
		});

		b.on(API + "createdir", r -> {
			if (s.account(r.p("dpnumber")) == null || r.p("dirName") == null || r.p("dirName").isEmpty()) {
				return reply(400, "", null);
			}
			Dir d = new Dir();
			d.guid = Store.token();
			d.name = r.p("dirName");
			d.parentId = r.p("parentDir");
			d.createBy = r.p("dpnumber");
			d.createAt = System.currentTimeMillis();
			s.dirs.add(d);
			return reply(200, d.guid, d.guid);
		});
		b.on(API + "getdirsbyuid", r -> tree(s, r.p("dpnumber"), null));
		b.on(API + "getsubdir", r -> tree(s, r.p("dpnumber"), r.p("directoryId")));
		b.on(API + "updatedir", r -> {
			Dir d = dir(s, r.p("directoryId"), r.p("dpnumber"));
			if (d == null) {
				return reply(404, "no such folder", null);
			}
			d.name = r.p("newName");
			return reply(200, "ok", null);
		});
		b.on(API + "deletedir", r -> {
			Dir d = dir(s, r.p("directoryId"), r.p("dpnumber"));
			if (d == null) {
				return reply(404, "no such folder", null);
			}
			s.dirs.remove(d);
			s.resources.removeIf(res -> d.guid.equals(res.resourceParent));
			return reply(200, "ok", null);
		});
		b.on(API + "getresourcebydir", r -> {
			List<Resource> in = new ArrayList<>();
			for (Resource res : s.resources) {
				if (res.resourceParent.equals(r.p("directoryId"))) {
					in.add(res);
				}
			}
			return list(b, s, in, in.size(), null);
		});
		b.on(API + "searchresource", r -> {
			String keyword = r.p.getOrDefault("keyword", "").trim();
			List<Resource> found = new ArrayList<>();
			for (Resource res : s.resources) {
				if (res.resourceTitle.contains(keyword) && (res.isPublic == 1 || res.resourceAuthor.equals(r.p("dpnumber")))) {
					found.add(res);
				}
			}
			int size = Integer.parseInt(r.p("pageSize")), from = (Integer.parseInt(r.p("pageNo")) - 1) * size;
			return list(b, s, found.subList(Math.min(from, found.size()), Math.min(from + size, found.size())), found.size(), r.p("dpnumber"));
		});
		b.on(API + "likeResource", r -> {
			Resource res = resource(s, r.p("resourceGuid"));
			if (res == null || s.account(r.p("dpnumber")) == null) {
				return reply(404, "no such file", null);
			}
			res.likes.add(r.p("dpnumber"));
			return reply(200, String.valueOf(res.likes.size()), null);
		});

		b.on(API + "createreview", r -> {
			if (resource(s, r.p("resourceGuid")) == null || s.account(r.p("reviewAuthor")) == null) {
				return reply(404, "no such file", null);
			}
			Review v = new Review();
			v.resourceGuid = r.p("resourceGuid");
			v.reviewAuthor = r.p("reviewAuthor");
			v.reviewContent = r.p("reviewContent");
			v.reviewDegree = Double.parseDouble(r.p("reviewDegree"));
			v.reviewTime = Long.parseLong(r.p("reviewTime"));
			s.reviews.add(v);
			return reply(200, "ok", null);
		});
		b.on(API + "reviewlist", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Review v : s.reviews) {
				if (v.resourceGuid.equals(r.p("resourceGuid"))) {
					Store.Account a = s.account(v.reviewAuthor);
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("id", out.size() + 1);
					m.put("reviewContent", v.reviewContent);
					m.put("reviewTime", v.reviewTime);
					m.put("reviewAuthor", v.reviewAuthor);
					m.put("resourceGuid", v.resourceGuid);
					m.put("reviewDegree", v.reviewDegree);
					m.put("reviewAuthorHeader", a.header);
					m.put("reviewAuthorName", a.realname);
					out.add(m);
				}
			}
			return out;
		});
	}

	static String file(String guid) {
		return API + "file/" + guid;
	}

	static Map<String, Object> reply(int status, String message, String data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", status);
		m.put("message", message);
		m.put("data", data);
		return m;
	}

	static Resource resource(Store s, String guid) {
		for (Resource res : s.resources) {
			if (res.resourceGuid.equals(guid)) {
				return res;
			}
		}
		return null;
	}

	static Dir dir(Store s, String guid, String dpnumber) {
		for (Dir d : s.dirs) {
			if (d.guid.equals(guid) && d.createBy.equals(dpnumber)) {
				return d;
			}
		}
		return null;
	}

	/** DirectoryTree: the user's folders, all of them or those under parent. */
	static Map<String, Object> tree(Store s, String dpnumber, String parent) {
		List<Dir> out = new ArrayList<>();
		for (Dir d : s.dirs) {
			if (d.createBy.equals(dpnumber) && (parent == null || d.parentId.equals(parent))) {
				out.add(d);
			}
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("count", out.size());
		m.put("directories", out);
		return m;
	}

	/** CloudResourceList: the files as bean.CloudResource reads them, "liked" as seen by viewer. */
	static Map<String, Object> list(Backend b, Store s, List<Resource> in, int count, String viewer) {
		long week = System.currentTimeMillis() - 7 * Accounts.DAY;
		List<Map<String, Object>> out = new ArrayList<>();
		for (Resource res : in) {
			Store.Account a = s.account(res.resourceAuthor);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("resourceId", s.resources.indexOf(res) + 1);
			m.put("resourceTitle", res.resourceTitle);
			m.put("resourceSize", res.resourceSize);
			m.put("resourceDownloadTime", res.resourceDownloadTime);
			m.put("resourceUploadTime", res.resourceUploadTime);
			m.put("resourceAuthor", res.resourceAuthor);
			m.put("resourceType", res.resourceType);
			m.put("resourcePath", b.url() + API + "download?guid=" + res.resourceGuid);
			m.put("resourceParent", res.resourceParent);
			m.put("resourceGuid", res.resourceGuid);
			m.put("isPublic", res.isPublic);
			m.put("resourceAuthorName", a == null ? null : a.realname);
			m.put("resourceLike", String.valueOf(res.likes.size()));
			m.put("liked", res.likes.contains(viewer) ? "1" : "0");
			m.put("orderType", res.resourceUploadTime > week ? "new" : res.resourceDownloadTime >= 10 ? "hot" : "");
			out.add(m);
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("count", count);
		m.put("resources", out);
		return m;
	}
}
