package com.lanvino.common.util.broadworks.object;

import java.io.Serializable;

/**
 * One entry of the personal phone list: a name and a number.
 */
public class Entry implements Serializable {

	private static final long serialVersionUID = 7318095284337640265L;

	private String mName;
	private String mNumber;

	public Entry(){}

	private Entry(Entry e){
		mName = e.mName;
		mNumber = e.mNumber;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getNumber() {
		return mNumber;
	}

	public void setNumber(String number) {
		this.mNumber = number;
	}

	@Override
	public Entry clone(){
		return new Entry(this);
	}

	@Override
	public String toString() {
		return "Entry [name=" + mName + ", number=" + mNumber + "]";
	}
}
