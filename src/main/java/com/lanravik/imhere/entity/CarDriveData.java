/*
 * Holds one sample of vehicle sensor readings as strings and checks some of them against fixed
 * ranges. checkedIsNormal walks nine readings in a fixed order. For each one, a missing value
 * (null, empty or the text "null") is first replaced in place with "0", then the value is parsed
 * as a float and rejected if it is out of range. The first failing reading ends the check, so
 * later readings are neither normalized nor checked. speed, instantOilWear, averageFuelEconomy,
 * environmentTemp, mileage and residualOilMass are not checked.
 */
package com.lanravik.imhere.entity;

import java.io.Serializable;

public class CarDriveData implements Serializable {

	public String speed;
	public String inletTemp;
	public String airMassFlow;
	public String restrictorPosition;
	public String fuelOilCorrection;
	public String cylinderOneIgnitionAngle;
	public String inletManifoldPressure;
	public String engineSpeed;
	public String coolantTemp;
	public String batteryVoltage;
	public String engineLoad;
	public String instantOilWear;
	public String averageFuelEconomy;
	public String environmentTemp;
	public String mileage;
	public String residualOilMass;
	
	private static final long serialVersionUID = 4111494990204428779L;
	
    /**
     * Returns true only when all nine checked readings lie within their ranges; bounds are
     * inclusive because the tests use strict less-than and greater-than. Calling it changes the
     * object, since missing readings become "0". A non-numeric or whitespace-only string makes
     * Float.parseFloat throw NumberFormatException, and nothing here catches it.
     */
    public boolean checkedIsNormal() {
        //合法判断
        if ("".equals(inletTemp)||inletTemp==null||"null".equals(inletTemp))
            inletTemp = "0";
        // Range 0 to 80. For example, "95.5" returns false at once, while " 40 " passes after
        // trimming.
        if ((Float.parseFloat(inletTemp.trim()) < 0)
                || (Float.parseFloat(inletTemp.trim()) > 80)) {
            return false;
        }

        if ("".equals(airMassFlow)||airMassFlow==null||"null".equals(airMassFlow))
        	airMassFlow = "0";
        if ((Float.parseFloat(airMassFlow.trim()) < 0)
                || (Float.parseFloat(airMassFlow.trim()) > 25)) {
            return false;
        }

        if ("".equals(restrictorPosition)||restrictorPosition==null||"null".equals(restrictorPosition))
        	restrictorPosition = "0";
        if ((Float.parseFloat(restrictorPosition.trim()) < 0)
                || (Float.parseFloat(restrictorPosition.trim()) > 100)) {
            return false;
        }

        if ("".equals(fuelOilCorrection)||fuelOilCorrection==null||"null".equals(fuelOilCorrection))
        	fuelOilCorrection = "0";
        // This is the only range with a negative lower bound, -15 to 25.
        if ((Float.parseFloat(fuelOilCorrection.trim()) < (-15))
                || (Float.parseFloat(fuelOilCorrection.trim()) > 25)) {
            return false;
        }

        if ("".equals(cylinderOneIgnitionAngle)||cylinderOneIgnitionAngle==null||"null".equals(cylinderOneIgnitionAngle))
        	cylinderOneIgnitionAngle = "0";
        if ((Float.parseFloat(cylinderOneIgnitionAngle.trim()) < 0)
                || (Float.parseFloat(cylinderOneIgnitionAngle.trim()) > 33)) {
            return false;
        }

        if ("".equals(inletManifoldPressure)||inletManifoldPressure==null||"null".equals(inletManifoldPressure))
        	inletManifoldPressure = "0";
        if ((Float.parseFloat(inletManifoldPressure.trim()) < 0)
                || (Float.parseFloat(inletManifoldPressure.trim()) > 100)) {
            return false;
        }

        if ("".equals(engineSpeed)||engineSpeed==null||"null".equals(engineSpeed))
        	engineSpeed = "0";
        // Range 0 to 6000: "6000" passes and "6000.1" fails.
        if ((Float.parseFloat(engineSpeed.trim()) < 0)
                || (Float.parseFloat(engineSpeed.trim()) > 6000)) {
            return false;
        }

        if ("".equals(coolantTemp)||coolantTemp==null||"null".equals(coolantTemp))
        	coolantTemp = "0";
        if ((Float.parseFloat(coolantTemp.trim()) < 0)
                || (Float.parseFloat(coolantTemp.trim()) > 105)) {
            return false;
        }

        if ("".equals(batteryVoltage)||batteryVoltage==null||"null".equals(batteryVoltage))
        	batteryVoltage = "0";
        // The lower bound is 9, not 0, so a missing battery reading, defaulted to "0" just above,
        // makes the whole check return false.
        if ((Float.parseFloat(batteryVoltage.trim()) < 9)
                || (Float.parseFloat(batteryVoltage.trim()) > 16)) {
            return false;
        }

        if ("".equals(engineLoad)||engineLoad==null||"null".equals(engineLoad))
        	engineLoad = "0";
        if ((Float.parseFloat(engineLoad.trim()) < 0)
                || (Float.parseFloat(engineLoad.trim()) > 100)) {
            return false;
        }
        return true;

    }
}
