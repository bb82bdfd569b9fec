/*
 * Holds one row of the tag list: a title, a content string, a row type and whether a delete button
 * is shown.
 */
package com.brinedor.fotoproedit.activity.tagtag;

class TagListItemInfo {
	/**
	 * TagListAdapter shows the title for 0 and the content for 1.
	 */
	public int typeId;
	public String title;
	public String content;
	public boolean hasBtnDelete;

	public TagListItemInfo(String t, String c, int typeid, boolean hasDelete) {
		title = t;
		content = c;
		typeId = typeid;
		hasBtnDelete = hasDelete;
	}

	public void setTypeId(int typeid) {
		typeId = typeid;
	}

	public int getTpyeId() {
		return typeId;
	}

	public void setHasBtnDelete(Boolean hasDelete) {
		this.hasBtnDelete = hasDelete;
	}

	public boolean getHasBtnDelete() {
		return hasBtnDelete;
	}

	/**
	 * Assigns the title; it takes a value and returns nothing.
	 */
	public void getTitle(String t) {
		title = t;
	}

	public String getTitle() {
		return this.title;
	}

	public void setContent(String t) {
		content = t;
	}

	public String getContent() {
		return this.content;
	}
}
