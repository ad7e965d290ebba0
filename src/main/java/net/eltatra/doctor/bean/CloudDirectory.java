/*
 * Describes one folder in a cloud listing; getItemType returns 1, which separates it from
 * CloudResource's 2 when both are held as the common CloudItem type.
 */
package net.eltatra.doctor.bean;

import java.io.Serializable;

public class CloudDirectory extends CloudItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long createAt;

    private String createBy;

    private String guid;

    private Integer id;

    private String name;

    /**
     * DirectoryTree groups directories by this value and matches it against another entry's guid,
     * or against the root folder name, to place each folder under its parent.
     */
    private String parentId;

    public Long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Long createAt) {
        this.createAt = createAt;
    }

    public String getCreateBy() {
        return createBy;
    }

    /**
     * Setters for string fields trim surrounding whitespace, so " Reports " is stored as
     * "Reports"; a null argument is checked first and stored as null instead of throwing.
     */
    public void setCreateBy(String createBy) {
        this.createBy = createBy == null ? null : createBy.trim();
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid == null ? null : guid.trim();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? null : name.trim();
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId == null ? null : parentId.trim();
    }

	@Override
	public int getItemType() {
		return 1;
	}
}
