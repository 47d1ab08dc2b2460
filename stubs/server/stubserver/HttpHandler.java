package stubserver;

/**
 * Handles one HTTP path of the replacement server: returns the reply text (XML or JSON, sent as
 * UTF-8 with status 200), or null for 404.
 */
public interface HttpHandler
{
	String handle(HttpCall call) throws Exception;
}
