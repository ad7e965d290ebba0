/*
 * Describes one resource in a cloud listing, reported as item type 2 against CloudDirectory's 1.
 * It is a mutable bean whose only logic is whitespace trimming in some setters and a toString that
 * writes out every field. Numeric fields are boxed types, so they can be null, and unboxing a null
 * one into an int or long throws NullPointerException.
 */
package net.eltatra.doctor.bean;

import java.io.Serializable;

public class CloudResource extends CloudItem implements Serializable{
	private static final long serialVersionUID = 1L;

	private Integer resourceId;

    private String resourceTitle;

    /**
     * Size and upload time are Long while the download field is Integer; each is null until set.
     */
    private Long resourceSize;

    private Integer resourceDownloadTime;

    private Long resourceUploadTime;

    private String resourceAuthor;

    private String resourceType;

    private String resourcePath;

    private String resourceParent;

    private String resourceGuid;

    private Integer isPublic;
    
    private String resourceAuthorName;
    
    private String resourceLike;
    
    private String liked;
    
    private String orderType;
    

    


	public Integer getIsPublic() {
		return isPublic;
	}
	/**
	 * The constant 2 is what separates a resource from a directory (1) when both are held as
	 * CloudItem, for example in one mixed listing.
	 */
	@Override
	public int getItemType() {
		return 2;
	}
	public String getLiked() {
		return liked;
	}
	public String getOrderType() {
		return orderType;
	}

	public String getResourceAuthor() {
		return resourceAuthor;
	}
	public String getResourceAuthorName() {
		return resourceAuthorName;
	}

	public Integer getResourceDownloadTime() {
		return resourceDownloadTime;
	}
	public String getResourceGuid() {
		return resourceGuid;
	}

	public Integer getResourceId() {
		return resourceId;
	}
	public String getResourceLike() {
		return resourceLike;
	}
	public String getResourceParent() {
		return resourceParent;
	}
	public String getResourcePath() {
		return resourcePath;
	}
	public Long getResourceSize() {
		return resourceSize;
	}
	public String getResourceTitle() {
		return resourceTitle;
	}
	public String getResourceType() {
		return resourceType;
	}
	public Long getResourceUploadTime() {
		return resourceUploadTime;
	}
	public void setIsPublic(Integer isPublic) {
		this.isPublic = isPublic;
	}
	public void setLiked(String liked) {
		this.liked = liked;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	/**
	 * Only the resourceAuthor, resourceGuid, resourceParent, resourcePath, resourceTitle and
	 * resourceType setters trim; resourceAuthorName, resourceLike, liked and orderType are stored
	 * exactly as passed, so a value like " a " keeps its spaces there.
	 */
	public void setResourceAuthor(String resourceAuthor) {
		// Null is checked before trim so that a null argument is stored as null rather than
		// throwing.
		this.resourceAuthor = resourceAuthor == null ? null : resourceAuthor.trim();
	}
	public void setResourceAuthorName(String resourceAuthorName) {
		this.resourceAuthorName = resourceAuthorName;
	}
	public void setResourceDownloadTime(Integer resourceDownloadTime) {
		this.resourceDownloadTime = resourceDownloadTime;
	}
	public void setResourceGuid(String resourceGuid) {
		this.resourceGuid = resourceGuid == null ? null : resourceGuid.trim();
	}
	public void setResourceId(Integer resourceId) {
		this.resourceId = resourceId;
	}
	public void setResourceLike(String resourceLike) {
		this.resourceLike = resourceLike;
	}
	public void setResourceParent(String resourceParent) {
		this.resourceParent = resourceParent == null ? null : resourceParent.trim();
	}
	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath == null ? null : resourcePath.trim();
	}
	public void setResourceSize(Long resourceSize) {
		this.resourceSize = resourceSize;
	}
	public void setResourceTitle(String resourceTitle) {
		this.resourceTitle = resourceTitle == null ? null : resourceTitle.trim();
	}
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType == null ? null : resourceType.trim();
	}
	public void setResourceUploadTime(Long resourceUploadTime) {
		this.resourceUploadTime = resourceUploadTime;
	}
	/**
	 * Lists all fifteen fields in a fixed order; a null field prints as the text null because
	 * string concatenation converts it, so unset fields do not make this throw.
	 */
	@Override
	public String toString() {
		return "CloudResource [resourceId=" + resourceId + ", resourceTitle="
				+ resourceTitle + ", resourceSize=" + resourceSize
				+ ", resourceDownloadTime=" + resourceDownloadTime
				+ ", resourceUploadTime=" + resourceUploadTime
				+ ", resourceAuthor=" + resourceAuthor + ", resourceType="
				+ resourceType + ", resourcePath=" + resourcePath
				+ ", resourceParent=" + resourceParent + ", resourceGuid="
				+ resourceGuid + ", isPublic=" + isPublic
				+ ", resourceAuthorName=" + resourceAuthorName
				+ ", resourceLike=" + resourceLike + ", liked=" + liked
				+ ", orderType=" + orderType + "]";
	}
	

    
}
