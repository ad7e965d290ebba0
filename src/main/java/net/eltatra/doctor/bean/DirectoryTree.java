/*
 * Rebuilds cloud folders as directories on disk. createDirTree groups the entries by parentId,
 * then createLevel recurses from the root, taking each folder's guid as the key for its children.
 * isChildOf keeps every created path inside the folder above it, and folders whose parentId is
 * never reached this way are not created.
 */
package net.eltatra.doctor.bean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DirectoryTree {
	private int count;
	private List<CloudDirectory> directories = new ArrayList<CloudDirectory>();
	private void createLevel(File file,String parentId,HashMap<String, List<CloudDirectory>> dirList){
		if(dirList.containsKey(parentId)){
			for (CloudDirectory cloudDirectory : dirList.get(parentId)) {
				File cFile = new File(file,cloudDirectory.getName());
				// A name such as ../x resolves outside file, so that entry and its whole subtree
				// are skipped.
				if(!isChildOf(file, cFile)){
					continue;
				}
				if(!cFile.exists()){
					cFile.mkdirs();
				}
				createLevel(cFile, cloudDirectory.getGuid(), dirList);
			}
		}
	}
	private static boolean isChildOf(File parent, File child){
		try {
			String parentPath = parent.getCanonicalPath();
			String childPath = child.getCanonicalPath();
			// Adding the separator stops a sibling with a longer name from passing: /a/doc2 starts
			// with /a/doc but not with /a/doc/.
			if(!parentPath.endsWith(File.separator)){
				parentPath = parentPath + File.separator;
			}
			// The length test matters when the parent path already ends in a separator, as a
			// filesystem root does: a child that resolves to that root itself is then rejected.
			return childPath.startsWith(parentPath) && childPath.length() > parentPath.length();
		} catch (IOException e) {
			return false;
		}
	}
	public void createDirTree(File file,String folderName){
		if(!new File(file, folderName).exists()){
			new File(file, folderName).mkdirs();
		}
		HashMap<String, List<CloudDirectory>> dirList = new HashMap<String, List<CloudDirectory>>();
		for (CloudDirectory cloudDirectory : directories) {
			if(!dirList.containsKey(cloudDirectory.getParentId())){
				List<CloudDirectory> tmp = new ArrayList<CloudDirectory>();
				tmp.add(cloudDirectory);
				dirList.put(cloudDirectory.getParentId(), tmp);
			}else{
				dirList.get(cloudDirectory.getParentId()).add(cloudDirectory);
			}
		}
		// The folder name doubles as the root parentId, so entries whose parentId equals
		// folderName form the first level; for folderName docs, A with parentId docs and guid g1,
		// and B with parentId g1, this creates docs/A/B.
		createLevel(new File(file, folderName), folderName, dirList);		
	}
	public int getCount() {
		return count;
	}
	public List<CloudDirectory> getDirectories() {
		return directories;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setDirectories(List<CloudDirectory> directories) {
		this.directories = directories;
	}
}
