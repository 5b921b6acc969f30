package com.lanveria.engineddz.activity;

/**
 * 活动素材的一条记录：素材名、版本和本地保存路径（resdownload 表的一行）
 */
public class ActivityResEntity {
	private String entityName;
	/**
	 * Plain fields with no checks; version is 0 and the strings are null until set.
	 */
	private int version;
	private String savePath;

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
}
