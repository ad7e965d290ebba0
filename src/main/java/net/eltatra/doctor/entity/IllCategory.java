/*
 * Holds one illness-category record (id, name, background color and type, display order, a hotrate
 * value and an enable flag), read and written through getters and setters.
 */
package net.eltatra.doctor.entity;

/**
 * 病症分类类
 */
public class IllCategory {
    /**
     * All fields are boxed, so an unset value stays null rather than defaulting to zero.
     */
    private Integer id;

    private String category;

    private Integer bgcolor;

    private Integer bgType;
    
    private Integer showorder;
    
    private Double hotrate;
    
    private Integer enable;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        // The name is trimmed on the way in, so " Cold " is stored as "Cold"; null stays null
        // instead of throwing.
        this.category = category == null ? null : category.trim();
    }

    public Integer getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(Integer bgcolor) {
        this.bgcolor = bgcolor;
    }

    public Integer getBgType() {
        return bgType;
    }

    public void setBgType(Integer bgType) {
        this.bgType = bgType;
    }

	public Integer getShoworder() {
		return showorder;
	}

	public void setShoworder(Integer showorder) {
		this.showorder = showorder;
	}

	public Double getHotrate() {
		return hotrate;
	}

	public void setHotrate(Double hotrate) {
		this.hotrate = hotrate;
	}

	public Integer getEnable() {
		return enable;
	}

	public void setEnable(Integer enable) {
		this.enable = enable;
	}
}
