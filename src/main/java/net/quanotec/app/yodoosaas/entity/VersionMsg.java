/*
 * Carries a version-check answer: the new version string, whether an update exists, whether it is
 * forced, and a description of it.
 */
package net.quanotec.app.yodoosaas.entity;

public class VersionMsg extends BaseModel {

	/**
	 * This is kept as an opaque string, and nothing here compares it with the installed version.
	 * mustUpdate is not tied to hasUpdate; each is set on its own.
	 */
	private String newVersion;
	/**是否强制更新	 */
	private boolean mustUpdate;
	/**是否需要更新 */
	private boolean hasUpdate;
	/**更新版本描述 */
	private String description;

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public boolean isMustUpdate() {
		return mustUpdate;
	}

	public void setMustUpdate(boolean mustUpdate) {
		this.mustUpdate = mustUpdate;
	}

	public boolean isHasUpdate() {
		return hasUpdate;
	}

	public void setHasUpdate(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
