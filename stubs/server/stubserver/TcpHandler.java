package stubserver;

import com.bravinix.protocol.PublicType;

/**
 * Handles one socket command of the replacement server. body is the request body, decrypted;
 * the handler answers with session.reply and reaches other users with ReplacementServer.push.
 */
public interface TcpHandler
{
	void handle(Session session, PublicType.XT_HEAD head, byte[] body) throws java.io.IOException;
}
