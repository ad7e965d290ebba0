/*
 * Serializable record of one review: content, time, author, a resourceGuid, a degree, a parentId
 * and the author's header and name. Three setters, for resourceGuid, reviewContent and
 * reviewAuthor, trim their input and keep null as null; the others store values unchanged. Boxed
 * types let id, reviewTime, reviewDegree and parentId stay null when unset, instead of reading as
 * 0.
 */
package net.eltatra.doctor.bean;

import java.io.Serializable;

public class DoctorReview implements Serializable {
    private Integer id;
    private String reviewContent;
    private Long reviewTime;
    private String reviewAuthor;
    private String resourceGuid;
    private Double reviewDegree;
    private Integer parentId;
    private String reviewAuthorHeader;
    private String reviewAuthorName;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public String getResourceGuid() {
        return resourceGuid;
    }

    public void setResourceGuid(String resourceGuid) {
        // Trims surrounding whitespace, so " abc " is stored as "abc"; a null argument stays null
        // instead of throwing.
        this.resourceGuid = resourceGuid == null ? null : resourceGuid.trim();
    }

    public String getReviewContent() {
        return reviewContent;
    }

    public void setReviewContent(String reviewContent) {
        // Same rule as setResourceGuid; content made only of spaces becomes an empty string, not
        // null.
        this.reviewContent = reviewContent == null ? null : reviewContent.trim();
    }

    public Long getReviewTime() {
        return reviewTime;
    }

    public void setReviewTime(Long reviewTime) {
        this.reviewTime = reviewTime;
    }

    public String getReviewAuthor() {
        return reviewAuthor;
    }

    public void setReviewAuthor(String reviewAuthor) {
        // Trimmed like the other text setters, whereas reviewAuthorName and reviewAuthorHeader are
        // stored untrimmed.
        this.reviewAuthor = reviewAuthor == null ? null : reviewAuthor.trim();
    }

    public Double getReviewDegree() {
        return reviewDegree;
    }

    public void setReviewDegree(Double reviewDegree) {
        this.reviewDegree = reviewDegree;
    }

    public String getReviewAuthorHeader() {
        return reviewAuthorHeader;
    }

    public void setReviewAuthorHeader(String reviewAuthorHeader) {
        this.reviewAuthorHeader = reviewAuthorHeader;
    }

    public String getReviewAuthorName() {
        return reviewAuthorName;
    }

    public void setReviewAuthorName(String reviewAuthorName) {
        this.reviewAuthorName = reviewAuthorName;
    }
}
