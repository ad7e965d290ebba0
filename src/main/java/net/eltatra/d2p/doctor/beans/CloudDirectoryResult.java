/*
 * Holds a flat list of cloud directories and can mirror them as folders on disk. createDirTree
 * groups the directories by parent id. It then walks down from dpnumber, which serves both as the
 * top folder's name and as the root parent id, and makes one folder per directory, named after it.
 * Each directory's guid becomes the parent id for the next level. A name whose path would land
 * outside its parent folder is skipped, together with its whole subtree.
 */
package net.eltatra.d2p.doctor.beans;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CloudDirectoryResult {
	
	/**
	 * count is stored apart from the list and is never checked against its size.
	 */
	private int count;
	private List<CloudDirectory> directories = new ArrayList<CloudDirectory>();

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<CloudDirectory> getDirectories() {
		return directories;
	}

	public void setDirectories(List<CloudDirectory> directories) {
		this.directories = directories;
	}
	
	public void createDirTree(File root, String dpnumber){
		// The top folder is root/dpnumber. mkdirs also creates any missing parent folders.
		if(!new File(root,dpnumber).exists()){
			new File(root,dpnumber).mkdirs();
		}
		// Maps each parent id to its children in list order. A null parent id goes under a null
		// key, which HashMap allows.
		HashMap<String, List<CloudDirectory>> directoryMap = new HashMap<String, List<CloudDirectory>>();
		for(CloudDirectory directory:directories){
			if(directoryMap.containsKey(directory.getParentId())){
				directoryMap.get(directory.getParentId()).add(directory);
			}else{
				List<CloudDirectory> list = new ArrayList<CloudDirectory>();
				list.add(directory);
				directoryMap.put(directory.getParentId(), list);
			}
		}
		createLevel(new File(root,dpnumber),dpnumber,directoryMap);
	}
	
	private void createLevel(File root,String parentId, HashMap<String, List<CloudDirectory>> directories){
		if(directories.containsKey(parentId)){
			List<CloudDirectory> list = directories.get(parentId);
			for(CloudDirectory cloudDirectory:list){
				File file = new File(root,cloudDirectory.getName());
				if(!isWithin(root, file)){
					continue;
				}
				if(!file.exists()){
					file.mkdirs();
				}
				// Children are looked up by this directory's guid, so the depth of the tree
				// follows the chain of guid-to-parent links.
				createLevel(file, cloudDirectory.getGuid(), directories);
			}
		}
	}
	
	/**
	 * Compares canonical paths, so .. segments and links are resolved first. Appending the
	 * separator stops a sibling such as /a/bc from passing as inside /a/b. A path that can't be
	 * resolved counts as outside.
	 */
	private static boolean isWithin(File base, File child){
		try{
			String basePath = base.getCanonicalPath();
			String childPath = child.getCanonicalPath();
			return childPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		}catch(IOException e){
			return false;
		}
	}
}
