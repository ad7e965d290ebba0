/*
 * Holds one batch-chat record: an int id, a numeric batch group id, a display name, a creation
 * time as a long and a dpnumber string; fields stay 0 or null until set.
 */
package net.eltatra.doctor.entity;

public class BatchChat {
    private int id;
    /**
     * A long value kept separate from the int row id above.
     */
    private long batchGroupId;
    private String batchName;
    private long createAt;
    private String dpnumber;
    
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public long getBatchGroupId() {
        return batchGroupId;
    }
    public void setBatchGroupId(long batchGroupId) {
        this.batchGroupId = batchGroupId;
    }
    public String getBatchName() {
        return batchName;
    }
    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }
    public long getCreateAt() {
        return createAt;
    }
    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }
    public String getDpnumber() {
        return dpnumber;
    }
    public void setDpnumber(String dpnumber) {
        this.dpnumber = dpnumber;
    }
}
