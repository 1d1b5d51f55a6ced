/*
 * Records a score for one line of a dialog: the dialog and line IDs, the line's position, the
 * score value socre and a keep string.
 */
package com.dalvoto.fanxi.bean;

public class Score {

	/**
	 * 情景id
	 */
	public long dialogID;
	public long lineID;
	/**
	 * 标识现在是哪一句
	 */
	public int position;
	public double socre;
	public String keep;
	
	
	
	public long getDialogID() {
		return dialogID;
	}



	public void setDialogID(long dialogID) {
		this.dialogID = dialogID;
	}



	public long getLineID() {
		return lineID;
	}



	public void setLineID(long lineID) {
		this.lineID = lineID;
	}



	public double getSocre() {
		return socre;
	}



	public void setSocre(double socre) {
		this.socre = socre;
	}



	public String getKeep() {
		return keep;
	}



	public void setKeep(String keep) {
		this.keep = keep;
	}
	




	public Score() {
		super();
	}
	
	
	
	/**
	 * The index accessors read and write the position field; there is no getPosition or
	 * setPosition.
	 */
	public int getIndex() {
		return position;
	}



	public void setIndex(int position) {
		this.position = position;
	}



	/**
	 * Sets all five fields in parameter order; the no-argument constructor leaves the IDs,
	 * position and socre at zero and keep null.
	 */
	public Score(long dialogID, long lineID, int position, double socre,
			String keep) {
		super();
		this.dialogID = dialogID;
		this.lineID = lineID;
		this.position = position;
		this.socre = socre;
		this.keep = keep;
	}



	@Override
	public String toString() {
		return "Score [dialogID=" + dialogID + ", lineID=" + lineID
				+ ", position=" + position + ", socre=" + socre + ", keep="
				+ keep + "]";
	}


	
}
