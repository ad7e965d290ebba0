/*
 * Declares storage operations for batch chats: create, delete, list all, and fetch one or its name
 * by id.
 */
package net.eltatra.doctor.dao;

import java.util.List;

import net.eltatra.doctor.entity.BatchChat;

public interface BatchInfoDao {
	
	public boolean createBatch(BatchChat mBatchChat);
	
	public boolean deleteBatch(String batchId);
	
	public List<BatchChat> getBatchs();
	public BatchChat getBatchById(String batchId);
	
	public String getBatchName(String batchId);

	
}
