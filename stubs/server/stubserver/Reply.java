package stubserver;

/**
 * Builds the replacement server's XML and JSON reply text. Characters outside ASCII go out as
 * character references / \\u escapes, so the app reads them whatever its default charset.
 */
public class Reply
{
	/** {@code <root><resultCode>code</resultCode>inner</root>}, the form the app's XML parsers read. */
	public static String xml(int resultCode, String inner)
	{
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + el("resultCode", resultCode) + inner + "</root>";
	}

	/** One element with its text escaped: {@code <name>value</name>}. */
	public static String el(String name, Object value)
	{
		StringBuilder sb = new StringBuilder("<" + name + ">");
		String text = String.valueOf(value);
		for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i)))
		{
			int c = text.codePointAt(i);
			if (c == '<')
			{
				sb.append("&lt;");
			}
			else if (c == '>')
			{
				sb.append("&gt;");
			}
			else if (c == '&')
			{
				sb.append("&amp;");
			}
			else if (c > 126)
			{
				sb.append("&#").append(c).append(';');
			}
			else
			{
				sb.append((char) c);
			}
		}
		return sb.append("</" + name + ">").toString();
	}

	/** A JSON string literal. */
	public static String quote(String value)
	{
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '"' || c == '\\')
			{
				sb.append('\\').append(c);
			}
			else if (c < 32 || c > 126)
			{
				sb.append(String.format("\\u%04x", (int) c));
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
