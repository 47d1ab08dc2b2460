/*
 * Builds GET URLs for the OBD medical-report and device-status calls and parses their XML replies.
 * makeUserUrl adds the URL-encoded user id to the instance's fixed base address. The report parser
 * wires android.sax listeners for three branches under data: travelReport with its repeated daily
 * entries, carDriveData, and repeated faultInfo entries, all filling objects created before
 * parsing. Like the LYG layer it keeps resultCode in mnRet and the entries being built in
 * mFaultInfo and mDaily, so one instance parses one reply at a time. A resultCode other than 0
 * yields null.
 */
package com.bravinix.protocol;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.lanravik.imhere.entity.CarDriveData;
import com.lanravik.imhere.entity.CarFaultInfos;
import com.lanravik.imhere.entity.CarMedicalReport;
import com.lanravik.imhere.entity.TravelReport;

import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * OBD 接口：车辆体检报告、是否安装了 OBD 设备（GET）。
 * 应答 <root><resultCode/><msg/><data/></root>；resultCode 不为 0 时解析结果为 null（失败）。
 */
public class HttpRequestOBDProtocolLayer
{
	private String mstrIP = "http://port.service.example/";
	/**
	 * Last resultCode read, or -1 when none was read for the current reply.
	 */
	private int mnRet = -1;
	/**
	 * The faultInfo entry between its start and end events.
	 */
	private CarFaultInfos mFaultInfo;
	/**
	 * The daily entry most recently started; its day and avgOilWear listeners write into it.
	 */
	private TravelReport.Daily mDaily;

	private String makeUserUrl(String api, String userid, StringBuffer outUrl)
	{
		if (userid == null || outUrl == null)
		{
			return null;
		}
		try
		{
			outUrl.delete(0, outUrl.length());
			// api is inserted verbatim and only userid is encoded; clearing precedes encoding, so
			// on failure outUrl is empty.
			outUrl.append(mstrIP + "obd/api/" + api + "?userId=" + URLEncoder.encode(userid, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return null;
		}
		return outUrl.toString();
	}

	private void listenResultCode(RootElement root)
	{
		root.getChild("resultCode").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { mnRet = Integer.parseInt(body.trim()); }
		});
	}

	public String makeGetCarMedicalReportParams(String userid, StringBuffer outUrl)
	{
		return makeUserUrl("getCarMedicalReport", userid, outUrl);
	}

	public CarMedicalReport makeGetCarMedicalReportACKObj(String strData)
	{
		if (strData == null)
		{
			return null;
		}
		// All parts are created up front, so a successful reply without travelReport or
		// carDriveData still returns non-null mTravelReport and mCarDriveData, and
		// carFaultInfoList is empty rather than null.
		final CarMedicalReport report = new CarMedicalReport();
		final TravelReport travel = new TravelReport();
		final CarDriveData drive = new CarDriveData();
		// Dailies are collected here and copied into travel.dailys only after a successful parse.
		final ArrayList<TravelReport.Daily> dailys = new ArrayList<TravelReport.Daily>();
		report.mTravelReport = travel;
		report.mCarDriveData = drive;
		report.carFaultInfoList = new ArrayList<CarFaultInfos>();

		RootElement root = new RootElement("root");
		listenResultCode(root);
		Element data = root.getChild("data");

		Element travelNode = data.getChild("travelReport");
		travelNode.getChild("userId").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { travel.userId = body; }
		});
		travelNode.getChild("mileage").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { travel.mileage = body; }
		});
		travelNode.getChild("displacement").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { travel.displacement = body; }
		});
		travelNode.getChild("averageOilWear").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { travel.averageOilWear = body; }
		});
		travelNode.getChild("monthMileage").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { travel.monthMileage = body; }
		});
		travelNode.getChild("travelTime").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { travel.travelTime = body; }
		});
		travelNode.getChild("rank").setEndTextElementListener(new EndTextElementListener()
		{
			// rank is the only numeric travel field; non-numeric text throws during parsing and
			// ends it.
			public void end(String body) { travel.rank = Integer.parseInt(body.trim()); }
		});
		Element dailyNode = travelNode.getChild("dailys").getChild("daily");
		dailyNode.setStartElementListener(new StartElementListener()
		{
			// Daily is an inner class of TravelReport, so it is created through travel; it is
			// added to the list at start, before its children fill it, whereas faultInfo entries
			// are added at end.
			public void start(Attributes attributes) { mDaily = travel.new Daily(); dailys.add(mDaily); }
		});
		dailyNode.getChild("day").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { mDaily.day = body; }
		});
		dailyNode.getChild("avgOilWear").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { mDaily.avgOilWear = body; }
		});

		Element driveNode = data.getChild("carDriveData");
		// Every drive value is stored as raw, untrimmed text.
		driveNode.getChild("speed").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { drive.speed = body; }
		});
		driveNode.getChild("inletTemp").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { drive.inletTemp = body; }
		});
		driveNode.getChild("airMassFlow").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { drive.airMassFlow = body; }
		});
		driveNode.getChild("restrictorPosition").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { drive.restrictorPosition = body; }
		});
		driveNode.getChild("fuelOilCorrection").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { drive.fuelOilCorrection = body; }
		});
		driveNode.getChild("cylinderOneIgnitionAngle").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { drive.cylinderOneIgnitionAngle = body; }
		});
		driveNode.getChild("inletManifoldPressure").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { drive.inletManifoldPressure = body; }
		});
		driveNode.getChild("engineSpeed").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { drive.engineSpeed = body; }
		});
		driveNode.getChild("coolantTemp").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { drive.coolantTemp = body; }
		});
		driveNode.getChild("batteryVoltage").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { drive.batteryVoltage = body; }
		});
		driveNode.getChild("engineLoad").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { drive.engineLoad = body; }
		});
		driveNode.getChild("instantOilWear").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { drive.instantOilWear = body; }
		});
		driveNode.getChild("averageFuelEconomy").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { drive.averageFuelEconomy = body; }
		});
		driveNode.getChild("environmentTemp").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { drive.environmentTemp = body; }
		});
		driveNode.getChild("mileage").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { drive.mileage = body; }
		});
		driveNode.getChild("residualOilMass").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { drive.residualOilMass = body; }
		});

		Element faultNode = data.getChild("faultInfos").getChild("faultInfo");
		faultNode.setStartElementListener(new StartElementListener()
		{
			// A fresh object per faultInfo, so list entries are distinct.
			public void start(Attributes attributes) { mFaultInfo = new CarFaultInfos(); }
		});
		faultNode.setEndElementListener(new EndElementListener()
		{
			// Added when the element closes, giving one entry per faultInfo in reply order.
			public void end() { report.carFaultInfoList.add(mFaultInfo); }
		});
		faultNode.getChild("id").setEndTextElementListener(new EndTextElementListener()
		{
			// id and recordId are parsed as int; the other fault fields stay text.
			public void end(String body) { mFaultInfo.id = Integer.parseInt(body.trim()); }
		});
		faultNode.getChild("recordId").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { mFaultInfo.recordId = Integer.parseInt(body.trim()); }
		});
		faultNode.getChild("userId").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { mFaultInfo.userId = body; }
		});
		faultNode.getChild("faultCode").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { mFaultInfo.faultCode = body; }
		});
		faultNode.getChild("faultDesc").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { mFaultInfo.faultDesc = body; }
		});
		faultNode.getChild("faultSource").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { mFaultInfo.faultSource = body; }
		});
		faultNode.getChild("faultSnapshot").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { mFaultInfo.faultSnapshot = body; }
		});
		faultNode.getChild("faultName").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { mFaultInfo.faultName = body; }
		});

		// Reset before parsing, so a reply without resultCode counts as failure.
		mnRet = -1;
		HttpRequestBizProtocolLayer.parse(strData, root);
		// On failure everything parsed is discarded.
		if (mnRet != 0)
		{
			return null;
		}
		// E.g. two daily elements give an array of length 2 in reply order; none gives an empty
		// array.
		travel.dailys = dailys.toArray(new TravelReport.Daily[dailys.size()]);
		return report;
	}

	public String makeGetUserObdStatusParams(String userid, StringBuffer outUrl)
	{
		return makeUserUrl("getUserObdStatus", userid, outUrl);
	}

	/**
	 * 已安装 OBD 设备时为 true；失败时为 null
	 */
	public Boolean makeGetUserObdStatusACKObj(String strData)
	{
		if (strData == null)
		{
			return null;
		}
		// A one-element array lets the anonymous listener set the result.
		final Boolean[] status = new Boolean[1];
		mnRet = -1;
		RootElement root = new RootElement("root");
		listenResultCode(root);
		root.getChild("data").getChild("obdStatus").setEndTextElementListener(new EndTextElementListener()
		{
			// Boolean.valueOf is true only for "true" in any case; a missing obdStatus leaves null
			// even when resultCode is 0.
			public void end(String body) { status[0] = Boolean.valueOf(body.trim()); }
		});
		HttpRequestBizProtocolLayer.parse(strData, root);
		return mnRet == 0 ? status[0] : null;
	}
}
