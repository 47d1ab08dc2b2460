package stubserver;

import java.util.UUID;

/**
 * File server of the replacement server (fileservice.service.example:88): upload 784 stores the
 * file under a new name and answers its URL; GET of that URL (ReplacementServer's fallback for
 * stored files) serves it back.
 */
public class FileApi
{
	public static void register(final ReplacementServer server)
	{
		server.onHttp("/fileService/upload", new HttpHandler()
		{
			@Override
			public String handle(HttpCall call)
			{
				HttpCall.Part file = call.parts.get("f");
				if (file == null)
				{
					return Reply.xml(1, Reply.el("msg", "no file part f"));
				}
				String extension = "";
				int dot = file.fileName.lastIndexOf('.');
				if (dot >= 0 && file.fileName.indexOf('/', dot) < 0)
				{
					extension = file.fileName.substring(dot);
				}
				String name = UUID.randomUUID().toString().replace("-", "") + extension;
				server.store.putFile(Store.FILE_PATH + name, file.data);
				ReplacementServer.log("stored " + file.data.length + " bytes of " + file.fileName + " from user "
						+ call.param("userId") + " as " + name);
				return Reply.xml(0, Reply.el("msg", "ok") + "<data>" + Reply.el("url", Store.FILE_URL + name) + "</data>");
			}
		});
	}
}
