package stubserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravinix.protocol.HttpRequestFileServerProrocolLayer;
import com.bravinix.protocol.HttpRequestTsiProtocolLayer;
import com.lanravik.imhere.entity.AdListACK;
import com.lanravik.imhere.entity.HomepageListACK;
import com.lanravik.imhere.entity.ReqNewVersionACK;
import com.lanravik.imhere.entity.UploadFileAck;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home endpoints answer in the forms the app's own Tsi parsers read. */
@RunWith(RobolectricTestRunner.class)
public class HomeApiTest
{
	private final HttpRequestTsiProtocolLayer m_tsi = new HttpRequestTsiProtocolLayer();

	@Before
	public void startServer() throws Exception
	{
		ReplacementServer.start();
	}

	@Test
	public void homeListIsTheCatalogueFilteredByStatus() throws Exception
	{
		StringBuffer url = new StringBuffer();
		HomepageListACK all = m_tsi.makeHomepageListACK(post(m_tsi.MakeFindHomepageListParams("0", "-1", url), url));
		assertEquals(0x7FFFFE00, all.mnRet);
		assertEquals(15, all.datas.size());
		HomepageListACK.HomepageListItem first = all.datas.get(0);
		assertEquals("4S店直通车", first.appName);
		assertEquals("46939df2b2959034c39b2fd624594a94.png", first.mainIcon);
		assertEquals("com.lanravik.imhere.onlineconsultation", first.packageName);
		assertEquals(9, all.datas.get(8).appSetId);

		HomepageListACK disabled = m_tsi.makeHomepageListACK(post(m_tsi.MakeFindUserPlugInListParams("0", "0", url), url));
		assertEquals(0, disabled.datas.size());
		// the plugin download and its icon are served
		assertTrue(get(first.downloadUrl).length > 0);
		assertEquals((byte) 0x89, get(Store.FILE_URL + first.mainIcon)[0]);
	}

	@Test
	public void updateOfferedOnlyToAnOlderVersion() throws Exception
	{
		StringBuffer url = new StringBuffer();
		ReqNewVersionACK older = m_tsi.paserCheckUpdateVersionAck(post(m_tsi.MakeCheckUpdateVersionParams("0", "1.0", url), url));
		assertTrue(older.isUpdate);
		assertTrue(get(older.strNewVersionUrl).length > 0);
		ReqNewVersionACK newest = m_tsi.paserCheckUpdateVersionAck(post(m_tsi.MakeCheckUpdateVersionParams("0", "1.1.0", url), url));
		assertFalse(newest.isUpdate);
	}

	@Test
	public void advertsPagedAndPerUser() throws Exception
	{
		StringBuffer url = new StringBuffer();
		AdListACK page1 = m_tsi.paserFindAdvertListAck(text(m_tsi.MakeFindDefaultAdvertListParams(1, 2, url)));
		assertEquals(2, page1.datas.size());
		assertEquals("冬季免费检测", page1.datas.get(0).title);
		assertEquals(1, m_tsi.paserFindAdvertListAck(text(m_tsi.MakeFindDefaultAdvertListParams(2, 2, url))).datas.size());
		// a user with no adverts of his own gets none (the app then asks for the default ones)
		assertEquals(0, m_tsi.paserFindAdvertListAck(text(m_tsi.MakeFindAdvertListParams("10001", 1, 4, url))).datas.size());
		assertEquals("02088886666", m_tsi.makeGetMerchantBusinessMoblieACK(text(m_tsi.makeGetMerchantBusinessMoblieParams("10001", url))));
	}

	@Test
	public void uploadedFileIsServedBackUnderANewName() throws Exception
	{
		byte[] voice = "#!AMR\n voice".getBytes(StandardCharsets.ISO_8859_1);
		String first = uploadedUrl(voice);
		assertTrue(first, first.startsWith("http://fileservice.service.example:88/fileService/files/") && first.endsWith(".amr"));
		assertArrayEquals(voice, get(first));
		assertFalse(first.equals(uploadedUrl(voice)));
	}

	private static String uploadedUrl(byte[] data) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL("http://fileservice.service.example:88/fileService/upload").openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=B0");
		OutputStream out = conn.getOutputStream();
		out.write(("--B0\r\nContent-Disposition: form-data; name=\"userId\"\r\n\r\n10001\r\n"
				+ "--B0\r\nContent-Disposition: form-data; name=\"f\"; filename=\"rec.amr\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(data);
		out.write("\r\n--B0--\r\n".getBytes(StandardCharsets.UTF_8));
		UploadFileAck ack = new HttpRequestFileServerProrocolLayer().MakeUploadFileACKObj(
				new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		assertEquals(0x7FFFFE00, ack.mnRet);
		return ack.strUrl;
	}

	private static String post(List<NameValuePair> params, StringBuffer url) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(URLEncodedUtils.format(params, "UTF-8").getBytes(StandardCharsets.UTF_8));
		out.close();
		return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String text(String url) throws Exception
	{
		return new String(get(url), StandardCharsets.UTF_8);
	}

	private static byte[] get(String url) throws Exception
	{
		InputStream in = new URL(url).openStream();
		byte[] data = in.readAllBytes();
		in.close();
		return data;
	}
}
