/*
 * Feeds hand-written XML replies to the Make...ACKObj parsers of the Biz, file-server, LYG, OBD
 * and Web4s layers and checks the ack objects they return, both for resultCode 0 and for failure
 * codes. reply() builds the common envelope. The Web4s case writes its own reply because its data
 * element carries attributes. The last test ties the static Biz getMD5Str to the Tsi layer's
 * instance method on the same inputs.
 */
package com.bravinix.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanravik.imhere.entity.CarBrand;
import com.lanravik.imhere.entity.CheckUserIDAck;
import com.lanravik.imhere.entity.ReqUploadFile;
import com.lanravik.imhere.entity.UploadFileAck;
import com.lanravik.imhere.wallpaper.aidl.WallPaperAck;

import java.util.List;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reply and signing rules of the Biz, file-server, OBD and LYG layers that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class HttpProtocolLayerTest {

	/**
	 * The mnRet these parsers give when resultCode is 0, as the assertions below show; any other
	 * code is kept as it is.
	 */
	static final int SUCCESS = 2147483136;

	/**
	 * data goes in as raw XML, so callers pass element markup, or "" for an empty data element.
	 */
	static String reply(int code, String data) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root><resultCode>" + code + "</resultCode><msg>m</msg><data>"
				+ data + "</data></root>\n";
	}

	/** The upload goes to the file server with the local path for RequestHttpPostFile; the reply gives the URL. */
	@Test
	public void uploadSendsTheLocalPathAndReplyGivesTheUrlOrKeepsTheFailure() {
		HttpRequestFileServerProrocolLayer layer = new HttpRequestFileServerProrocolLayer();
		ReqUploadFile req = new ReqUploadFile();
		req.mstrFileName = "/sdcard/imhere/face.png";
		StringBuffer url = new StringBuffer();
		// The url buffer is filled as an output argument, while the request parameters are
		// returned.
		List<NameValuePair> params = layer.MakeUploadFileParams(req, url);
		String path = null;
		// path stays null if no localFilePath parameter is present, and the check below then
		// fails.
		for (NameValuePair p : params) {
			if ("localFilePath".equals(p.getName())) {
				path = p.getValue();
			}
		}
		assertEquals("/sdcard/imhere/face.png", path);
		assertTrue(url.toString().startsWith("http://fileservice.service.example:88/"));

		// The stored URL is built from HEAD_URL and must come back in strUrl unchanged.
		String stored = HttpRequestFileServerProrocolLayer.HEAD_URL + "7.png";
		UploadFileAck ack = layer.MakeUploadFileACKObj(reply(0, "<url>" + stored + "</url>"));
		assertEquals(SUCCESS, ack.mnRet);
		assertEquals(stored, ack.strUrl);

		// On failure mnRet keeps code 3, and strUrl is "" rather than null.
		ack = layer.MakeUploadFileACKObj(reply(3, ""));
		assertEquals(3, ack.mnRet);
		assertEquals("", ack.strUrl);
	}

	@Test
	public void bizRepliesTurnZeroIntoSuccessAndKeepOtherCodes() {
		HttpRequestBizProtocolLayer layer = new HttpRequestBizProtocolLayer();
		CheckUserIDAck check = layer.MakeCheckUserIDACKObj(reply(0, "<exist>true</exist>"));
		assertEquals(SUCCESS, check.mnRet);
		assertTrue(check.mbExist);
		check = layer.MakeCheckUserIDACKObj(reply(0, "<exist>false</exist>"));
		assertFalse(check.mbExist);

		// The user ID stays a string, "10025".
		assertEquals("10025", layer.MakeRegisterACKObj(reply(0, "<userId>10025</userId>")).strUserID);
		assertEquals(5, layer.MakeRegisterACKObj(reply(5, "")).mnRet);
		assertEquals(SUCCESS, layer.MakeFeedbackACKObj(reply(0, "")).mnRet);
		assertEquals(2, layer.MakeFeedbackACKObj(reply(2, "")).mnRet);
		assertEquals(1, layer.MakeUserServiceByAppACKObj(reply(0, "<status>1</status>")).status);
	}

	/** HttpRequestThread counts any non-null OBD / LYG result as success, so a failure must give null. */
	@Test
	public void obdAndLygFailuresGiveNull() {
		HttpRequestLYGProtocolLayer lyg = new HttpRequestLYGProtocolLayer();
		List<CarBrand> brands = lyg.makeGetCarBrandACKObj(reply(0,
				"<carBrand><carId>1</carId><carName>甲</carName></carBrand><carBrand><carId>2</carId><carName>乙</carName></carBrand>"));
		assertEquals(2, brands.size());
		assertEquals("乙", brands.get(1).carName);
		// A nonzero resultCode gives null for the car types.
		assertNull(new HttpRequestLYGProtocolLayer().makeGetCarTypeACKObj(reply(1, "")));
		// This parser returns the resultCode itself, so 0 and 4 both come back as numbers rather
		// than null.
		assertEquals(0, new HttpRequestLYGProtocolLayer().makeGetAddIbuyACKObj(reply(0, "")));
		assertEquals(4, new HttpRequestLYGProtocolLayer().makeGetAddIbuyACKObj(reply(4, "")));

		// The same obdStatus data gives TRUE under code 0 and null under code 1, so the data is
		// ignored once the code is nonzero.
		assertEquals(Boolean.TRUE, new HttpRequestOBDProtocolLayer().makeGetUserObdStatusACKObj(reply(0, "<obdStatus>true</obdStatus>")));
		assertNull(new HttpRequestOBDProtocolLayer().makeGetUserObdStatusACKObj(reply(1, "<obdStatus>true</obdStatus>")));
		assertNull(new HttpRequestOBDProtocolLayer().makeGetCarMedicalReportACKObj(reply(1, "")));
		// The two daily elements inside dailys become an array of length 2, with a faultInfos list
		// beside the travelReport.
		assertEquals(2, new HttpRequestOBDProtocolLayer().makeGetCarMedicalReportACKObj(reply(0,
				"<travelReport><rank>3</rank><dailys><daily><day>d1</day></daily><daily><day>d2</day></daily></dailys></travelReport>"
				+ "<faultInfos><faultInfo><faultCode>P0300</faultCode></faultInfo></faultInfos>")).mTravelReport.dailys.length);
	}

	/** A wallpaper whose isMulti is empty is still listed. */
	@Test
	public void wallpaperWithEmptyIsMultiIsListed() {
		// The reply is written out here because its data element has total and rows attributes;
		// the empty isMulti must not drop the rec.
		WallPaperAck ack = new HttpRequestWeb4sProtocolLayer().MakeGetMyWallpaperListObj("<root><resultCode>0</resultCode>"
				+ "<data total=\"1\" rows=\"1\"><rec><id>5</id><name>w</name><isMulti></isMulti></rec></data></root>");
		assertEquals(SUCCESS, ack.mnRet);
		assertEquals(5, ack.mList.get(0).id);
	}

	/** Web4s signs with the static Biz getMD5Str; it must give what Tsi's getMD5Str gives. */
	@Test
	public void getMD5StrHasTsisContract() {
		HttpRequestTsiProtocolLayer tsi = new HttpRequestTsiProtocolLayer();
		// Covers the empty string, ASCII text and non-ASCII text, each over the full range 0..32
		// and the middle range 8..24.
		for (String s : new String[] {"", "10001YOUR_TOKEN_KEY", "中文"}) {
			assertEquals(tsi.getMD5Str(s, 0, 32), HttpRequestBizProtocolLayer.getMD5Str(s, 0, 32));
			assertEquals(tsi.getMD5Str(s, 8, 24), HttpRequestBizProtocolLayer.getMD5Str(s, 8, 24));
		}
		// This is the well-known MD5 digest of "abc" in lowercase hex, so the range 0..32 is the
		// whole digest.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", HttpRequestBizProtocolLayer.getMD5Str("abc", 0, 32));
		// null gives an empty string rather than an exception.
		assertEquals("", HttpRequestBizProtocolLayer.getMD5Str(null, 0, 32));
	}
}
