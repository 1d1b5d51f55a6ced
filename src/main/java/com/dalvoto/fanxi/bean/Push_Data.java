/*
 * Holds the category, video and bookshelf IDs plus a category name carried by a push message.
 * Equality and hashing use only the three IDs, so instances work as keys in hash-based sets and
 * maps.
 */
package com.dalvoto.fanxi.bean;

/**
 * push传递过来的数据
 *
 */
public class Push_Data {

	private int category_id;
	private int video_id;
	private int bookshelf_id;
	private String category_name;
	
	
	public int getCategory_id() {
		return category_id;
	}
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	public int getVideo_id() {
		return video_id;
	}
	public void setVideo_id(int video_id) {
		this.video_id = video_id;
	}
	
	public int getBookshelf_id() {
		return bookshelf_id;
	}
	public void setBookshelf_id(int bookshelf_id) {
		this.bookshelf_id = bookshelf_id;
	}
	public String getCategory_name() {
		return category_name;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	
	public Push_Data(int category_id, int video_id, int bookshelf_id,
			String category_name) {
		super();
		this.category_id = category_id;
		this.video_id = video_id;
		this.bookshelf_id = bookshelf_id;
		this.category_name = category_name;
	}
	public Push_Data() {
		super();
	}
	/**
	 * Compares only the three integer IDs and ignores category_name, so two pushes that differ
	 * only in name are equal; null or any other type yields false.
	 */
	@Override
	public boolean equals(Object o) {
		
		if (o instanceof Push_Data) {
			Push_Data mData = (Push_Data) o;
			if ( category_id == mData.category_id && video_id == mData.video_id &&bookshelf_id == mData.bookshelf_id) {
				return true;
			}else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Combines the same three IDs as equals, keeping the two consistent. For IDs 1, 2, 3 it gives
	 * 1, then 31*1+2 = 33, then 31*33+3 = 1026.
	 */
	@Override
	public int hashCode() {
		int result = category_id;
		result = 31 * result + video_id;
		result = 31 * result + bookshelf_id;
		return result;
	}
	
	
	
}
