/*
 * A holder for one category's display settings. All fields are boxed types, so a value that was
 * never set stays null, and unboxing it throws.
 */
package net.eltatra.doctor.bean;

public class CategoryStyle {
	private Integer bgType;

	private Integer bgcolor;

	private String category;

	private Integer enable;

	private Double hotrate;

	private Integer id;

	private Integer showorder;

	public Integer getBgType() {
		return bgType;
	}

	public Integer getBgcolor() {
		return bgcolor;
	}

	public String getCategory() {
		return category;
	}

	public Integer getEnable() {
		return enable;
	}

	public Double getHotrate() {
		return hotrate;
	}

	public Integer getId() {
		return id;
	}

	public Integer getShoworder() {
		return showorder;
	}

	public void setBgType(Integer bgType) {
		this.bgType = bgType;
	}

	public void setBgcolor(Integer bgcolor) {
		this.bgcolor = bgcolor;
	}

	public void setCategory(String category) {
		// Trims surrounding whitespace when storing, e.g. " heart " becomes "heart"; null is
		// stored as null.
		this.category = category == null ? null : category.trim();
	}

	public void setEnable(Integer enable) {
		this.enable = enable;
	}

	public void setHotrate(Double hotrate) {
		this.hotrate = hotrate;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setShoworder(Integer showorder) {
		this.showorder = showorder;
	}
}
