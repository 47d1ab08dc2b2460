/*
 * Car purchase form data that is serializable and can check itself before submission.
 * checkedDataValidity tests the required fields in order and shows a short Toast for the first one
 * that is missing. clear resets every field to empty, matching the constructor.
 */
package com.lanravik.imhere.entity;

import android.content.Context;
import android.widget.Toast;

import java.io.Serializable;

public class IbuyCarInfo implements Serializable {

	public String ibuyName;
	public String ibuyMobile;
	public String carBrandId;
	public String carBrandName;
	public String cartypeId;
	public String carTypeName;
	public String otherCarBrandName;
	public String ibuyDate;
	public String city;
	public String ibuyAddr;
	public String source;
	
	private static final long serialVersionUID = 8449587580868354664L;
	
	public IbuyCarInfo() {
		ibuyName = "";
		ibuyMobile = "";
		carBrandId = "";
		carBrandName = "";
		cartypeId = "";
		carTypeName = "";
		otherCarBrandName = "";
		ibuyDate = "";
		city = "";
		ibuyAddr = "";
		source = ""; 
	}
	
    /**
     * Returns false after one Toast for the first missing item, checked in the order name, phone,
     * car model, address. Only empty strings count as missing; a null field passes because
     * "".equals(null) is false. The Toast must be shown from a thread with a Looper.
     */
    public boolean checkedDataValidity(Context context) {
    	boolean brst = false;
        if ("".equals(ibuyName)) {
            Toast.makeText(context, "请填写您的姓名", Toast.LENGTH_SHORT).show();
            return brst;
        }
        if ("".equals(ibuyMobile)) {
            Toast.makeText(context, "请填写联系电话", Toast.LENGTH_SHORT).show();
            return brst;
        }
        // The car model counts as given if any one of the brand name, the type name or the
        // free-text other brand is non-empty.
        if ("".equals(carBrandName) && "".equals(carTypeName)
                && "".equals(otherCarBrandName)) {
            Toast.makeText(context, "请选择/输入车型", Toast.LENGTH_SHORT).show();
            return brst;
        }
        if ("".equals(ibuyAddr)) {
            Toast.makeText(context, "请填写详细地址", Toast.LENGTH_SHORT).show();
            return brst;
        }
        return true;
    }
    
    /**
     * Leaves the object in the same state as a freshly constructed one.
     */
    public void clear() {
    	ibuyName = "";
		ibuyMobile = "";
		carBrandId = "";
		carBrandName = "";
		cartypeId = "";
		carTypeName = "";
		otherCarBrandName = "";
		ibuyDate = "";
		city = "";
		ibuyAddr = "";
		source = ""; 
    }

}
