/*
 * Pairs a display name with a file path as two independent strings that are set and read without
 * checks; toString prints both.
 */
package net.eltatra.doctor.bean;

public class VideoInfo  {
   private String DisplayName;//显示名称
   private String Path;//路径
public String getDisplayName() {
	return DisplayName;
}
public String getPath() {
	return Path;
}
public void setDisplayName(String displayName) {
	DisplayName = displayName;
}
public void setPath(String path) {
	Path = path;
}
@Override
public String toString() {
	return "VideoInfo [DisplayName=" + DisplayName + ", Path=" + Path + "]";
}

	
}
