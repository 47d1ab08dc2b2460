/*
 * Serializable car-to-car navigation message carrying both user ids, a position, road, speed and
 * time. Equality and hashing look only at the destination user id, so hash-based collections treat
 * two messages for the same destination as one.
 */
package com.lanravik.imhere.entity;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 车到车导航ACK
 */
public class ClientCarNavigationACK implements Serializable {

	private static final long serialVersionUID = 1L;
	
    public int mnUserID =0;
    public int mnDestUserID = 0;
    public byte reqType = 1;
    public byte action = 2;
    public String mstrLongi = "";
    public String mstrLate = "";
    public String road = "";
    public float speed = 0;
	public Calendar mtDateTime = Calendar.getInstance();
	
	/**
	 * Needs o to be a ClientCarNavigationACK: any other type makes the cast throw
	 * ClassCastException, and null makes the field read throw NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
		ClientCarNavigationACK nowack=(ClientCarNavigationACK)o;
		if (this.mnDestUserID==nowack.mnDestUserID) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Matches equals: equal destination ids give equal hash codes, as HashSet and HashMap require.
	 */
	@Override
	public int hashCode() {
		return mnDestUserID;
	}

}
