package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One HTTP request to the replacement server: the query and form parameters (and the text parts
 * of a multipart body) in params, the file parts of a multipart body in parts.
 */
public class HttpCall
{
	public final String method;
	public final String path;
	public final Map<String, String> params = new HashMap<String, String>();
	public final Map<String, Part> parts = new HashMap<String, Part>();

	/** A file part of a multipart/form-data body. */
	public static class Part
	{
		public final String fileName;
		public final byte[] data;

		Part(String fileName, byte[] data)
		{
			this.fileName = fileName;
			this.data = data;
		}
	}

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	HttpCall(String method, String path)
	{
		this.method = method;
		this.path = path;
	}

	public String param(String name)
	{
		return params.get(name);
	}

	static HttpCall read(HttpExchange exchange) throws IOException
	{
		HttpCall call = new HttpCall(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
		call.addForm(exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data"))
		{
			call.addMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()));
		}
		else if (body.length > 0)
		{
			call.addForm(new String(body, StandardCharsets.UTF_8));
		}
		return call;
	}

	private void addForm(String form)
	{
		if (form == null)
		{
			return;
		}
		for (String pair : form.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private void addMultipart(byte[] body, String boundary)
	{
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(data, delimiter, 0);
		while (pos >= 0 && pos + delimiter.length + 2 <= data.length && data[pos + delimiter.length] != '-')
		{
			int start = pos + delimiter.length + 2;
			int headersEnd = indexOf(data, headEnd, start);
			int next = indexOf(data, delimiter, headersEnd + headEnd.length);
			if (headersEnd < 0 || next < 0)
			{
				break;
			}
			String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(data, headersEnd + headEnd.length, next);
			Matcher name = NAME.matcher(headers);
			Matcher fileName = FILE_NAME.matcher(headers);
			if (name.find())
			{
				if (fileName.find())
				{
					parts.put(name.group(1), new Part(fileName.group(1), content));
				}
				else
				{
					params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] what, int from)
	{
		for (int i = Math.max(from, 0); i + what.length <= data.length; i++)
		{
			int j = 0;
			while (j < what.length && data[i + j] == what[j])
			{
				j++;
			}
			if (j == what.length)
			{
				return i;
			}
		}
		return -1;
	}
}
