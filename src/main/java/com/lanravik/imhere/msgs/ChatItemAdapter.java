/*
 * Turns a list of message maps into chat rows for a list view. Each map is read in
 * createViewFromResource: a non-empty "msg_time" gives a time separator row. Otherwise the
 * "msg_base_info" entry picks a right or left layout by direction and a bind method by content
 * type. Bind methods set the avatar and tag clickable views with the row position, so the Chat, as
 * click listener, can find the message. Recordings and pictures known only by a network URI are
 * fetched off the UI thread, saved locally, written back into the message and persisted through
 * MsgsManager, so later binds use the local copy.
 */
package com.lanravik.imhere.msgs;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravik.imhere.R;
import com.lanravik.imhere.imageview.AsyncImageLoader;
import com.lanravik.imhere.utils.CommonHelper;
import com.lanravik.imhere.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatItemAdapter extends BaseAdapter implements Filterable{
	private static final String tag = "ChatItemAdapter";
	
	/**
	 * Serves as click listener for avatars and items and as the activity whose runOnUiThread posts
	 * view updates; only the Chat constructor sets it.
	 */
	private Chat context;
	
	/**
	 * Rows currently shown; publishResults replaces it with the filter's result list.
	 */
	private List<? extends Map<String, ?>> mData;
	private int mResource;
	private int mDropDownResource;
	private LayoutInflater mInflater;
	/**
	 * Keys the filter reads from each row; the filter loops mTo.length times and reads mFrom at
	 * each index.
	 */
	private String[] mFrom;
	private int[] mTo;
	private SimpleFilter mFilter;
	/**
	 * Snapshot of mData taken on the first filtering, so each later filter matches against the
	 * original rows rather than an earlier filtered result.
	 */
	private ArrayList<Map<String, ?>> mUnfilteredData;
	private ViewBinder mViewBinder; 

	/**
	 * Keeps key and view-id arrays for filtering and uses one layout resource for both normal and
	 * drop-down rows.
	 */
	public ChatItemAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		mData = data;
		mDropDownResource = resource;
		mResource = resource;
		mFrom = from;
		mTo = to;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Constructor used by the chat screen: stores the Chat as listener and UI-thread owner and
	 * leaves the from/to arrays and layout resources unset.
	 */
	public ChatItemAdapter(Chat context, List<Map<String, Object>> data){
		this.context = context;
		mData = data;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever rows are inserted, removed or
		// filtered.
		return position;
	}
	

	public void setDropDownViewResource(int resource) {
		mDropDownResource = resource;
	}
	

	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mDropDownResource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mResource);
	}
	
	/**
	 * Returns null for a null or empty map, or a map with neither a time nor message info. In each
	 * handled case it inflates a new layout, replacing convertView, and fills it through the
	 * matching bind method.
	 */
	@SuppressWarnings("unchecked")
	private View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View v = null;
		Map<String, Object> infoMap = (Map<String, Object>) mData.get(position);
		if (infoMap == null) {
			return v;
		}
		if (infoMap.isEmpty()) {
			return v;
		}
		// The do/while(false) is a block each case leaves with break, so exactly one branch sets
		// v.
		do {
			String time = (String) infoMap.get("msg_time");
			// A time entry takes priority over any message info in the same map, so such a map
			// always renders as a time separator.
			if (time != null && !"".equals(time)) {
				convertView = mInflater.inflate(R.layout.chatting_item_time,
						null);
				TextView tv_chatcontent = (TextView) convertView
						.findViewById(R.id.chat_time);
				setViewText(tv_chatcontent, time);
				v = convertView;
				break;
			}
			
			MsgBaseInfo info = (MsgBaseInfo) infoMap.get("msg_base_info");
			if (info == null) {
				break;
			}
			
			// Values other than 1 and 2 fall through to return the convertView the caller passed
			// in.
			int sendRecvType = info.mFromOrToType;

			// right-side layouts
			if (sendRecvType == 1) {

				int messageType = info.mContent.mType;
				switch (messageType) {
				case 0: // text
					convertView = mInflater.inflate(
							R.layout.chatting_item_msg_text_right, null);
					bindTextMessageView(position, convertView);
					break;
				case 1: // picture
					convertView = mInflater.inflate(
							R.layout.chatting_item_msg_picture_right, null);
					bindPictureMessageView(position, convertView);
					break;
				case 2: // record
					convertView = mInflater.inflate(
							R.layout.chatting_item_msg_record_right, null);
					bindRecordMessageView(position, convertView);
					break;
				case 5: // my location
					convertView = mInflater.inflate(
							R.layout.chatting_item_msg_my_location_right, null);
					bindMyLocationMessageView(position, convertView);
					break;
				default:
					break;
				}
				// For a content type not listed in the switch, convertView is still the caller's
				// view, possibly null.
				v = convertView;
				break;
			}

			// left-side layouts
			if (sendRecvType == 2) {
				int messageType = info.mContent.mType;
				switch (messageType) {
				case 0: // text
					convertView = mInflater.inflate(
							R.layout.chatting_item_msg_text_left, null);
					bindTextMessageView(position, convertView);
					break;
				case 1: // picture
					convertView = mInflater.inflate(
							R.layout.chatting_item_msg_picture_left, null);
					bindPictureMessageView(position, convertView);
					break;
				case 2: // record
					convertView = mInflater.inflate(
							R.layout.chatting_item_msg_record_left, null);
					bindRecordMessageView(position, convertView);
					break;
				case 5: // my location
					convertView = mInflater.inflate(
							R.layout.chatting_item_msg_my_loaction_left, null);
					bindMyLocationMessageView(position, convertView);
					break;
				default:
					break;
				}
				v = convertView;
				break;
			}
			v = convertView;
		} while (false);
		return v;
	}

	/**
	 * Shows the avatar and the position name at PostionLevel.LEVEL_ALL. Both the avatar and the
	 * whole item are tagged with the position and report clicks to the Chat.
	 */
	private void  bindMyLocationMessageView(int position, View view){
		Map<String, Object> infoMap = (Map<String, Object>) mData.get(position);
		Bitmap bm = (Bitmap) infoMap.get("head_info");
		ImageView headView = (ImageView) view.findViewById(R.id.iv_userhead);
		// The Integer tag is how the shared click listener tells which row was tapped.
		headView.setTag(Integer.valueOf(position));
		headView.setOnClickListener(this.context);
		if (bm != null) {
			this.setViewImage(headView, bm);
		} else {
			this.setViewImage(headView, R.drawable.friend_list_select_default_header);
		}
		
		RelativeLayout chatItem = (RelativeLayout) view.findViewById(R.id.chat_item_rl);
		chatItem.setTag(Integer.valueOf(position));
		chatItem.setOnClickListener(this.context);
		
		MsgBaseInfo info = (MsgBaseInfo) infoMap.get("msg_base_info");
		TextView tv_chatcontent = (TextView) view
				.findViewById(R.id.my_location_tv);
		setViewText(tv_chatcontent, info.mContent.mLocationInfo
				.getPositonName(PostionLevel.LEVEL_ALL));
	}
	/**
	 * Like the location binder, but the item's text view shows the recording length, which
	 * loadRecordAudio fills now or after a download.
	 */
	private void bindRecordMessageView(int position, View view){
		Map<String, Object> infoMap = (Map<String, Object>) mData.get(position);
		Bitmap bm = (Bitmap) infoMap.get("head_info");
		ImageView headView = (ImageView) view.findViewById(R.id.iv_userhead);
		headView.setTag(Integer.valueOf(position));
		headView.setOnClickListener(this.context);
		if (bm != null) {
			this.setViewImage(headView, bm);
		} else {
			this.setViewImage(headView, R.drawable.friend_list_select_default_header);
		}
		
		RelativeLayout recordItem = (RelativeLayout) view.findViewById(R.id.chat_item_rl);
		recordItem.setTag(Integer.valueOf(position));
		recordItem.setOnClickListener(this.context);
		
		MsgBaseInfo info = (MsgBaseInfo) infoMap.get("msg_base_info");
		TextView recordDurationTv = (TextView) view
				.findViewById(R.id.record_duration);
		loadRecordAudio(info, recordDurationTv);	
	}
	
	/**
	 * Only the avatar is clickable here; the text view gets mText as is.
	 */
	private void bindTextMessageView(int position, View view) {
		Map<String, Object> infoMap = (Map<String, Object>) mData.get(position);
		Bitmap bm = (Bitmap) infoMap.get("head_info");
		ImageView headView = (ImageView) view.findViewById(R.id.iv_userhead);
		headView.setTag(Integer.valueOf(position));
		headView.setOnClickListener(this.context);
		if (bm != null) {
			this.setViewImage(headView, bm);
		} else {
			this.setViewImage(headView, R.drawable.friend_list_select_default_header);
		}
		MsgBaseInfo info = (MsgBaseInfo) infoMap.get("msg_base_info");
        String textContent = info.mContent.mText; 

		TextView tv_chatcontent = (TextView) view
				.findViewById(R.id.tv_chatcontent);
		setViewText(tv_chatcontent, textContent);

	}
	
	/**
	 * The picture view is tagged and clickable as well as the avatar; loadImageInfo decides
	 * whether it shows a local file, a placeholder or a downloaded image.
	 */
	private void bindPictureMessageView(int position, View view) {
		Map<String, Object> infoMap = (Map<String, Object>) mData.get(position);
		Bitmap bm = (Bitmap) infoMap.get("head_info");
		ImageView headView = (ImageView) view.findViewById(R.id.iv_userhead);

		headView.setTag(Integer.valueOf(position));
		headView.setOnClickListener(this.context);
		if (bm != null) {
			this.setViewImage(headView, bm);
		} else {
			this.setViewImage(headView, R.drawable.friend_list_select_default_header);
		}

		ImageView iv_chatcontent = (ImageView) view.findViewById(R.id.iv_chatcontent);
		iv_chatcontent.setTag(Integer.valueOf(position));
		iv_chatcontent.setOnClickListener(this.context);
		
		MsgBaseInfo info = (MsgBaseInfo) infoMap.get("msg_base_info");
		loadImageInfo(info, iv_chatcontent);
	}
	/**
	 * With a local file it shows the stored duration at once. With only a network URI it downloads
	 * into the record save path on a new thread and reads the duration. If that read returns -1,
	 * nothing is shown or stored. With neither URI the text is left as inflated.
	 */
	private void loadRecordAudio(final MsgBaseInfo info,final TextView tv_chatcontent){
		final String localUri = info.mContent.mRecordFile.mLocalUri;
		final String netUri = info.mContent.mRecordFile.mNetUri;
		if(localUri == null || localUri.equals("")){
			// record file is not in local 			
			if(netUri != null && !netUri.equals("")){
				// record file is in net
				String savePath = CommonHelper.getRecordSavePath();
				String content = savePath + "\n" + netUri;
				// The local path is recorded once the downloaded file's duration has been read, so a
				// later rebind of this row takes the local branch and shows mRecordDuration.
				
				final String finalSavePath = savePath;
				new Thread(new Runnable() {			
					@Override
					public void run() {
						FileUtils.getInstance().createFileFromNet(netUri, finalSavePath);
						PlayRecord playRecord = new PlayRecord();
						// The duration comes back in milliseconds and is shown in whole seconds,
						// truncated: 4500 ms gives 4 and the text "4''".
						final int durationMs = playRecord.getRecordDuration(finalSavePath);
						final int durationInt = durationMs/1000;
						if(durationMs != -1){
							context.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									String durationStr = String.valueOf(durationInt);
									setViewText(tv_chatcontent, durationStr + "''");
								}						
							});
							// These writes run on the worker thread after the UI update is posted,
							// and they make the next bind take the local branch.
							info.mContent.mRecordFile.mRecordDuration = durationInt; 
							info.mContent.mRecordFile.mLocalUri = finalSavePath;
							// Persisted content is the local path, network URI and seconds, each
							// on its own line.
							String content = (finalSavePath + "\n" + netUri + "\n" + durationInt);
							MsgsManager.getInstance().updateMsgContent(info.mId, content);
						}
					}
				}).start();
			}else{
				// record file is also not in net 		
			}		
		}else{
			// record file is in local
			String duration = String.valueOf(info.mContent.mRecordFile.mRecordDuration);
			setViewText(tv_chatcontent, duration + "''");
		}
	}
	/**
	 * A local file is decoded and sized in place. A network-only picture first shows
	 * msg_default_pic, then loads asynchronously. A non-null bitmap is saved on a new thread,
	 * recorded as the local URI and persisted, and then shown from the saved file. With neither
	 * URI the view is left as inflated.
	 */
	private void loadImageInfo(final MsgBaseInfo info, final ImageView iv_chatcontent){
		final String localUri = info.mContent.mPhotoFile.mLocalUri;
		final String netUri = info.mContent.mPhotoFile.mNetUri;
		if(localUri == null || localUri.equals("")){
			// picture file is not in local 			
			if(netUri == null || netUri.equals("")){
				// picture file is also not in net  
			}else{
				// picture file is in net
				setViewImage(iv_chatcontent, R.drawable.msg_default_pic);
				// A new loader is created on every bind of a network-only picture.
				AsyncImageLoader m_imageLoader = new AsyncImageLoader();
				m_imageLoader.loadBitmap(netUri,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								if (imageDrawable != null) {
									String savePath = CommonHelper.getImageSavePath();
									// Persisted content is the save path and the loaded URL, one
									// per line, without a duration.
									final String content = savePath + "\n" + imageUrl;
									// As with recordings, the local path is stored and persisted
									// once the file is written, so the next bind reads the
									// picture from disk.
									
									final String finalSavePath = savePath;
									final Bitmap finalImageDrawable = imageDrawable;
									new Thread(new Runnable() {			
										@Override
										public void run() {
											CommonHelper.saveBitmapToLocalFile(finalSavePath, finalImageDrawable);
											// Storing the local URI in the shared MsgBaseInfo lets
											// later binds of this message skip the download.
											info.mContent.mPhotoFile.mLocalUri = finalSavePath;
											MsgsManager.getInstance().updateMsgContent(info.mId, content);
											context.runOnUiThread(new Runnable(){
												@Override
												public void run() {
													// getSmallBitmap fills index 0 with a width and
													// index 1 with a height, used here as the view's
													// maximum size.
													int []outWidthAndheight = new int[2];
													Bitmap bm = CommonHelper.getSmallBitmap(finalSavePath,outWidthAndheight);
													iv_chatcontent.setMaxWidth(outWidthAndheight[0]);
													iv_chatcontent.setMaxHeight(outWidthAndheight[1]);
													setViewImage(iv_chatcontent, bm);
												}												
											});
										}
									}).start();
								}
							}
				});
			}		
		}else{
			// picture file is in local
			int []outWidthAndheight = new int[2];
			// The same width/height pair is used in this branch to set the layout size instead of
			// max bounds; a null bitmap falls back to the default picture.
			Bitmap bm = CommonHelper.getSmallBitmap(localUri,outWidthAndheight);
			if(bm!=null){
				int bmWidth = bm.getWidth();
				int bmHeight = bm.getHeight();
				Log.i("loadImageInfo ", "bm 压缩图片宽度  == "+bmWidth);
				Log.i("loadImageInfo ", "bm 压缩图片高度  == "+bmHeight);				
				// 根据 BitmapFactory.Options ，在ImageView中可显示的最大宽带
				ViewGroup.LayoutParams para;
                para = iv_chatcontent.getLayoutParams();
				// Layout params are only set when the view already has them.
				if(para != null){
					para.width = outWidthAndheight[0];
					para.height = outWidthAndheight[1];
					iv_chatcontent.setLayoutParams(para);
				}				
				setViewImage(iv_chatcontent, bm);
			}else{
				// 加载一个默认图片
				setViewImage(iv_chatcontent, R.drawable.msg_default_pic);
			}
		}
	}
	public ViewBinder getViewBinder() {
		return mViewBinder;
	}

	public void setViewBinder(ViewBinder viewBinder) {
		mViewBinder = viewBinder;
	}

	public void setViewImage(ImageView v, int value) {
		v.setImageResource(value);
	}

	public void setViewImage(ImageView v, Bitmap bm) {
		v.setImageBitmap(bm);
	}

	/**
	 * A numeric string is taken as a resource id; any other string, such as a file path, goes to
	 * setImageURI through Uri.parse.
	 */
	public void setViewImage(ImageView v, String value) {
		try {
			v.setImageResource(Integer.parseInt(value));
		} catch (NumberFormatException nfe) {
			v.setImageURI(Uri.parse(value));
		}
	}

	public void setViewText(TextView v, String text) {
		v.setText(text);
	}
	
	/**
	 * The filter is created lazily once and reused for every later call.
	 */
	@Override
	public Filter getFilter() {
		if (mFilter == null) {
            mFilter = new SimpleFilter();
        }
        return mFilter;
	}
	
	/**
	 * Stored and returned by its accessors; no method here calls it.
	 */
	public static interface ViewBinder {
		boolean setViewValue(View view, Object data,
				String textRepresentation);
	}
	
	@SuppressWarnings("unchecked")
	private class SimpleFilter extends Filter {

		/**
		 * Matches a row when any word of any mapped value starts with the prefix, ignoring case.
		 * For example, prefix "Jo" matches a value "mary jones", because "jones" starts with "jo".
		 * An empty or null prefix returns the whole snapshot.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// The snapshot is taken only once, so rows added to mData after the first filtering
			// are not part of later results.
			if (mUnfilteredData == null) {
				mUnfilteredData = new ArrayList<Map<String, ?>>(mData);
			}

			if (prefix == null || prefix.length() == 0) {
				ArrayList<Map<String, ?>> list = mUnfilteredData;
				results.values = list;
				results.count = list.size();
			} else {
				// The prefix and each word are lowercased with the default locale before
				// comparing.
				String prefixString = prefix.toString().toLowerCase();

				ArrayList<Map<String, ?>> unfilteredValues = mUnfilteredData;
				int count = unfilteredValues.size();

				ArrayList<Map<String, ?>> newValues = new ArrayList<Map<String, ?>>(
						count);

				for (int i = 0; i < count; i++) {
					Map<String, ?> h = unfilteredValues.get(i);
					if (h != null) {

						// The iteration count comes from mTo, while keys come from mFrom at the
						// same index.
						int len = mTo.length;

						columns:
						for (int j = 0; j < len; j++) {
							String str = (String) h.get(mFrom[j]);

							// Words are split on single spaces only, so tabs or punctuation stay
							// inside a word.
							String[] words = str.split(" ");
							int wordCount = words.length;

							for (int k = 0; k < wordCount; k++) {
								String word = words[k];

								if (word.toLowerCase().startsWith(prefixString)) {
									newValues.add(h);
									// The labelled break adds a row at most once, even if several
									// columns match.
									break columns;
								}
							}
						}
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// The result list becomes mData, so getCount, getItem and the bind methods read
			// filtered rows and positions until the next filtering.
			mData = (List<Map<String, ?>>) results.values;
			// A non-empty result refreshes the list; an empty one tells the list view its data is
			// no longer valid.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}
}
