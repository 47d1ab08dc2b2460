package stubserver;

import com.bravinix.base.CRecivePacket;
import com.bravinix.base.CSendPacket;
import com.bravinix.protocol.PublicType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Friend endpoints of the replacement server: followed list (0x022B -> 0x022C, paged), find by
 * nick or id and by phone numbers (0x0203 -> 0x0204), follow / unfollow (0x022D -> 0x022E),
 * black list (0x022F -> 0x0230). Who follows whom is kept in Store (follow, unfollow, follows);
 * the user detail the profile asks for (userDetialInfoApi 821) is AccountApi's.
 */
public class FriendApi
{
	/** Users of one find result page (0x0204); the request names no page size. */
	public static final int FIND_PAGE_SIZE = 20;
	/** AttentionUserRecord.mUserType: followed, and on the black list. */
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_DIRTY = 1;

	public static void register(final ReplacementServer server)
	{
		final Store store = server.store;

		// 0x022B: user id, user type (ClientAttentionUser: 0 all, 1 online, 2 black list), page
		// index, users per page -> 0x022C: result, page count, page index, records
		server.onTcp(0x022B, new TcpHandler()
		{
			@Override
			public void handle(Session session, PublicType.XT_HEAD head, byte[] body)
			{
				CRecivePacket in = new CRecivePacket(body, body.length);
				int userId = in.readInt();
				int type = in.readByte();
				int page = in.readByte();
				int perPage = Math.max(1, (int) in.readByte());
				List<Store.User> users = new ArrayList<Store.User>();
				List<Integer> types = new ArrayList<Integer>();
				for (Map.Entry<Integer, Integer> follow : store.follows(userId).entrySet())
				{
					Store.User user = store.user(follow.getKey());
					if (user != null && (type == 0 || (type == 1 && server.isOnline(user.id)) || (type == 2 && follow.getValue() == TYPE_DIRTY)))
					{
						users.add(user);
						types.add(follow.getValue());
					}
				}
				CSendPacket cp = new CSendPacket();
				cp.write((byte) PublicType.RET_SUCCESS);
				cp.write((byte) Math.max(1, (users.size() + perPage - 1) / perPage));
				cp.write((byte) page);
				int from = Math.min(page * perPage, users.size());
				int to = Math.min(from + perPage, users.size());
				cp.write((byte) (to - from));
				for (int i = from; i < to; i++)
				{
					CSendPacket record = new CSendPacket();
					writeUserBaseInfo(record, users.get(i));
					record.write((byte) (int) types.get(i));
					record.writeSpecialStrW("", 66);
					record.writeSpecialStrA(users.get(i).nickName, 33);
					writeRecord(cp, record);
				}
				session.reply(head, 0x022C, ReplacementServer.body(cp));
			}
		});

		// 0x0203: user id, page index, action; action 3 nick or id, action 4 phone numbers ->
		// 0x0204: result, page count, page index, records (user, team id, phone)
		server.onTcp(0x0203, new TcpHandler()
		{
			@Override
			public void handle(Session session, PublicType.XT_HEAD head, byte[] body)
			{
				CRecivePacket in = new CRecivePacket(body, body.length);
				in.readInt();
				int page = in.readByte();
				int action = in.readByte();
				StringBuffer text = new StringBuffer();
				List<Store.User> found = new ArrayList<Store.User>();
				if (action == 3 && in.readSpecialStrW(text, 130))
				{
					String key = text.toString().trim().toLowerCase();
					for (Store.User user : store.users())
					{
						if (key.length() > 0 && (String.valueOf(user.id).equals(key) || user.nickName.toLowerCase().contains(key)))
						{
							found.add(user);
						}
					}
				}
				else if (action == 4)
				{
					int count = in.readByte() & 0xFF;
					for (int i = 0; i < count; i++)
					{
						in.readShort();
						if (in.readSpecialStrA(text, 17))
						{
							Store.User user = store.userByPhone(text.toString());
							if (user != null && !found.contains(user))
							{
								found.add(user);
							}
						}
					}
				}
				CSendPacket cp = new CSendPacket();
				cp.write((byte) PublicType.RET_SUCCESS);
				cp.write((byte) Math.max(1, (found.size() + FIND_PAGE_SIZE - 1) / FIND_PAGE_SIZE));
				cp.write((byte) page);
				int from = Math.min(page * FIND_PAGE_SIZE, found.size());
				int to = Math.min(from + FIND_PAGE_SIZE, found.size());
				cp.write((byte) (to - from));
				for (int i = from; i < to; i++)
				{
					CSendPacket record = new CSendPacket();
					writeUserBaseInfo(record, found.get(i));
					record.write(0);
					record.writeSpecialStrA(found.get(i).phone, 33);
					writeRecord(cp, record);
				}
				session.reply(head, 0x0204, ReplacementServer.body(cp));
			}
		});

		// 0x022D: user id, action (0 follow, 1 unfollow), ids -> 0x022E: result
		server.onTcp(0x022D, new TcpHandler()
		{
			@Override
			public void handle(Session session, PublicType.XT_HEAD head, byte[] body)
			{
				CRecivePacket in = new CRecivePacket(body, body.length);
				int userId = in.readInt();
				int action = in.readByte();
				int ret = PublicType.RET_SUCCESS;
				for (int id : readIds(in))
				{
					if (store.user(id) == null)
					{
						ret = PublicType.RET_NODATA;
					}
					else if (action == 0)
					{
						store.follow(userId, id, TYPE_NORMAL);
					}
					else
					{
						store.unfollow(userId, id);
					}
				}
				CSendPacket cp = new CSendPacket();
				cp.write((byte) ret);
				session.reply(head, 0x022E, ReplacementServer.body(cp));
			}
		});

		// 0x022F: user id, action (0 onto the black list, 1 off it), ids -> 0x0230: result
		server.onTcp(0x022F, new TcpHandler()
		{
			@Override
			public void handle(Session session, PublicType.XT_HEAD head, byte[] body)
			{
				CRecivePacket in = new CRecivePacket(body, body.length);
				int userId = in.readInt();
				int action = in.readByte();
				int ret = PublicType.RET_SUCCESS;
				for (int id : readIds(in))
				{
					if (store.user(id) == null)
					{
						ret = PublicType.RET_NODATA;
					}
					else
					{
						store.follow(userId, id, action == 0 ? TYPE_DIRTY : TYPE_NORMAL);
					}
				}
				CSendPacket cp = new CSendPacket();
				cp.write((byte) ret);
				session.reply(head, 0x0230, ReplacementServer.body(cp));
			}
		});

	}

	/** A user in the form CRecivePacket.readUserBaseInfo reads (PublicType.UserBaseInfo). */
	public static void writeUserBaseInfo(CSendPacket cp, Store.User user)
	{
		CSendPacket info = new CSendPacket();
		info.write(user.id);
		info.write(0);
		info.writeSpecialStrW(user.nickName, 130);
		info.write((byte) user.sex);
		info.writeSpecialStrW(user.city, 66);
		info.writeSpecialStrW("", 66);
		info.writeSpecialStrW(user.signature, 258);
		info.write((byte) 0);
		info.writeSpecialStrA(user.photoUrl, 257);
		cp.write((short) (2 + info.getSize()));
		cp.writePacket(info.getData(), info.getSize());
	}

	/** A list record: its size (counting the size field itself), then the record. */
	private static void writeRecord(CSendPacket cp, CSendPacket record)
	{
		cp.write((short) (2 + record.getSize()));
		cp.writePacket(record.getData(), record.getSize());
	}

	/** The ids of 0x022D / 0x022F: a count, then per id a record size and the id. */
	private static List<Integer> readIds(CRecivePacket in)
	{
		List<Integer> ids = new ArrayList<Integer>();
		int count = in.readByte() & 0xFF;
		for (int i = 0; i < count; i++)
		{
			in.readShort();
			ids.add(in.readInt());
		}
		return ids;
	}
}
