/*
 * Turns a list of row maps into chat list rows, and filters those rows by word prefix. For each
 * row, createViewFromResource reads "send_receive_type" to choose the right-hand layouts (1), the
 * left-hand layouts (2) or a time divider (5). It reads "message_type" to choose text (0), picture
 * (1), voice (2) or location (5). A bind helper then copies "content" or "record_duration" into
 * the inflated view, and loadHead fills the avatar from "head". Picture, voice and location items
 * carry their row position as a tag and report clicks to the Chat in context.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聊天内容适配器
 */
public class ChatMsgsViewAdapter extends BaseAdapter implements Filterable {
    /**
     * Receives clicks on picture, voice and location items; only the two-argument constructor sets
     * it.
     */
    private Chat context; // 上下文
    /**
     * Read by every adapter method and replaced with a filtered list by publishResults, so a
     * position always refers to the list currently shown.
     */
    private List<? extends Map<String, ?>> mData; // 数据集合
    private int mResource; // 用来显示数据用的视图资源id
    private int mDropDownResource;
    private LayoutInflater mInflater;
    /**
     * Map keys the filter searches; it reads indexes 0 to mTo.length - 1, so this array must be at
     * least as long as mTo.
     */
    private String[] mFrom;
    private int[] mTo;
    private ViewBinder mViewBinder;
    private static final String tag = "ChatMsgsViewAdapter";

    /**
     * 构造函数
     * @param context
     * @param mData       数据集合
     * @param resource    视图资源
     * @param from        map value关联name
     * @param to    View id
     */
    public ChatMsgsViewAdapter(Context context, List<? extends Map<String, ?>> mData,
            int resource, String[] from, int[] to) {
        // Stores the row list plus the key and id arrays that SimpleFilter reads when a prefix is
        // given.
        this.mData = mData;
        mDropDownResource = resource;
        mResource = resource;
        mFrom = from;
        mTo = to;

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Constructor used with a Chat, which becomes the click listener for picture, voice and
     * location items; mFrom and mTo are not set here, so prefix filtering relies on the other
     * constructor's arrays.
     */
    public ChatMsgsViewAdapter(Chat context, List<Map<String, Object>> mData) {
        this.context = context;
        this.mData = mData;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    /**
     * The row position doubles as the id, so ids shift whenever the filter replaces mData.
     */
    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mResource);
    }

    private View createViewFromResource(int position, View convertView,
            ViewGroup parent, int viewResource) {
        View v = null;
        // Rows are maps with String keys; the cast is unchecked, so a wrong value type only shows
        // up later at the individual casts.
        Map<String, Object> m = (Map<String, Object>) mData.get(position);
        // An empty map, or one without send_receive_type, leaves v null, and null is returned.
        if (!m.isEmpty()) {
            Integer send_receive_type = (Integer) m.get("send_receive_type");
            if (send_receive_type != null) {
                // 未识别的类型直接返回传入的视图
                v = convertView;

                // Values 1 and 2 choose between the *_right and *_left layouts; both branches then
                // bind the same keys in the same way.
                if (send_receive_type == 1) {
                    Integer message_type = (Integer) m.get("message_type");
                    // message_type is unboxed here, so rows of type 1 or 2 must carry an Integer
                    // under that key; any value other than 0, 1, 2 or 5 falls through and returns
                    // convertView.
                    switch (message_type) {
                        case 0:
                            // 文本类消息转换视图
                            v = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
                            ImageView iv_userhead = (ImageView) v.findViewById(R.id.iv_userhead);
                            String headSrcData = (String) m.get("head");
                            loadHead(headSrcData, iv_userhead);
                            bindTextMessageView(position, v);
                            break;
                        case 1:
                            // 图片类消息转换视图
                            v = mInflater.inflate(R.layout.chatting_item_msg_picture_right,
                                    null);
                            ImageView iv_userhead1 = (ImageView) v.findViewById(R.id.iv_userhead);
                            ImageView pictureItem = (ImageView) v.findViewById(R.id.iv_chatcontent);
                            // The tag carries the row position, so the shared click listener can
                            // tell which row's picture was tapped.
                            pictureItem.setTag(position);
                            pictureItem.setOnClickListener(context); // 点击显示大图片
                            String headSrcData1 = (String) m.get("head");
                            loadHead(headSrcData1, iv_userhead1);
                            bindPictureMessageView(position, v);
                            break;
                        case 2:
                            // 转换语音消息
                            v = mInflater.inflate(R.layout.chatting_item_msg_record_right, null);
                            RelativeLayout recordItem = (RelativeLayout) v
                                    .findViewById(R.id.chat_item_rl);
                            ImageView iv_userhead2 = (ImageView) v.findViewById(R.id.iv_userhead);
                            // Same position tag as for pictures, set here on the whole voice
                            // bubble.
                            recordItem.setTag(position);
                            recordItem.setOnClickListener(context); // 点击播放语音
                            String headSrcData2 = (String) m.get("head");
                            loadHead(headSrcData2, iv_userhead2);
                            bindRecordMessageView(position, v);
                            break;
                        case 5:
                            v = mInflater.inflate(R.layout.chatting_item_msg_my_location_right,
                                    null);
                            RelativeLayout chatItem = (RelativeLayout) v
                                    .findViewById(R.id.chat_item_rl);
                            // Location rows tag the whole item layout with the position for the
                            // click listener.
                            chatItem.setTag(position);
                            chatItem.setOnClickListener(context); // 点击打开地址导航
                            ImageView iv_userhead3 = (ImageView) v.findViewById(R.id.iv_userhead);
                            String headSrcData3 = (String) m.get("head");
                            loadHead(headSrcData3, iv_userhead3);
                            bindMyLocationMessageView(position, v);
                            break;
                    }
                } else if (send_receive_type == 2) {
                    Integer message_type = (Integer) m.get("message_type");
                    switch (message_type) {
                        case 0:
                            // 文本类消息转换视图
                            v = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);

                            ImageView iv_userhead = (ImageView) v.findViewById(R.id.iv_userhead);
                            String headSrcData = (String) m.get("head");
                            loadHead(headSrcData, iv_userhead);
                            bindTextMessageView(position, v);
                            break;

                        case 1:
                            // 图片类消息转换视图
                            v = mInflater
                                    .inflate(R.layout.chatting_item_msg_picture_left, null);

                            ImageView pictureItem = (ImageView) v.findViewById(R.id.iv_chatcontent);

                            pictureItem.setTag(position);

                            pictureItem.setOnClickListener(context); // 点击显示大图片
                            ImageView iv_userhead1 = (ImageView) v.findViewById(R.id.iv_userhead);
                            String headSrcData1 = (String) m.get("head");

                            loadHead(headSrcData1, iv_userhead1);
                            bindPictureMessageView(position, v);
                            break;

                        case 2:
                            // 语音消息转换视图
                            v = mInflater.inflate(R.layout.chatting_item_msg_record_left, null);
                            RelativeLayout recordItem = (RelativeLayout) v
                                    .findViewById(R.id.chat_item_rl);
                            recordItem.setTag(position); // 点击播放语音
                            recordItem.setOnClickListener(context);
                            ImageView iv_userhead2 = (ImageView) v.findViewById(R.id.iv_userhead);
                            String headSrcData2 = (String) m.get("head");
                            loadHead(headSrcData2, iv_userhead2);
                            bindRecordMessageView(position, v);
                            break;
                        case 5:
                            v = mInflater.inflate(R.layout.chatting_item_msg_my_loaction_left,
                                    null);
                            RelativeLayout chatItem = (RelativeLayout) v
                                    .findViewById(R.id.chat_item_rl);
                            chatItem.setTag(position);
                            chatItem.setOnClickListener(context); // 点击打开地址导航
                            ImageView iv_userhead3 = (ImageView) v.findViewById(R.id.iv_userhead);
                            String headSrcData3 = (String) m.get("head");
                            loadHead(headSrcData3, iv_userhead3);
                            bindMyLocationMessageView(position, v);
                            break;
                    }
                } else if (send_receive_type == 5) {
                    // Type 5 rows need no message_type; they only show their "content" text in the
                    // time layout.
                    Log.i(tag, "createViewFromResource");
                    v = mInflater.inflate(R.layout.chatting_item_time, null);
                    bindRecordTimeView(position, v);
                }
            }
        }
        return v;
    }

    /**
     * A null or empty source shows the default avatar at once. Otherwise each call makes a new
     * AsyncImageLoader, whose callback sets the loaded bitmap, or the default avatar when the
     * bitmap is null.
     */
    private void loadHead(String headSrcData, final ImageView iv_userhead) {
        if (headSrcData != null && !headSrcData.equals("")) {
            AsyncImageLoader m_imageLoader = new AsyncImageLoader();
            m_imageLoader.loadBitmap(headSrcData, new AsyncImageLoader.ImageCallback() {

                @Override
                public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                    if (imageDrawable != null) {
                        iv_userhead.setImageBitmap(imageDrawable);
                    } else {
                        iv_userhead
                                .setImageResource(R.drawable.friend_list_select_default_header);
                    }
                }
            });
        } else {
            iv_userhead.setImageResource(R.drawable.friend_list_select_default_header);
        }
    }

    private void bindRecordTimeView(int position, View v) {

        // Time rows keep their display text under "content", the same key that text and location
        // rows use.
        String textContent = (String) mData.get(position).get("content");
        TextView tv_chatcontent = (TextView) v.findViewById(R.id.chat_time);
        setViewText(tv_chatcontent, textContent);

    }


    /**
     * 绑定数据到视图(我的位置，我右文字模式)
     *
     * @param position 索引
     * @param v        视图
     */
    private void bindMyLocationMessageView(int position, View v) {
        String textContent = (String) mData.get(position).get("content");
        TextView tv_chatcontent = (TextView) v.findViewById(R.id.my_location_tv);
        setViewText(tv_chatcontent, textContent);
    }



    /**
     * 绑定数据到视图(语音消息模式)
     *
     * @param position 索引
     * @param v        视图
     */
    private void bindRecordMessageView(int position, View v) {
        Map<String, Object> m = (Map<String, Object>) mData.get(position);

        // 语音时长
        TextView recordDurationTv = (TextView) v.findViewById(R.id.record_duration);
        // The duration string is shown with a trailing "''"; for example, "12" becomes "12''".
        String duration = (String) m.get("record_duration");
        setViewText(recordDurationTv, duration + "''");
    }

    /**
     * 绑定数据到视图(文字消息模式)
     *
     * @param position 索引
     * @param mContext 视图
     */
    private void bindTextMessageView(int position, View mContext) {
        String textContent = (String) mData.get(position).get("content");
        TextView tv_chatcontent = (TextView) mContext.findViewById(R.id.tv_chatcontent);
        setViewText(tv_chatcontent, textContent);
    }

    /**
     * 绑定数据到视图(图片消息模式)
     *
     * @param position 索引
     * @param v        视图
     */
    private void bindPictureMessageView(int position, View v) {
        // content may be an Integer drawable resource id or a Bitmap; any other type leaves the
        // ImageView showing what the layout sets.
        Object contentData = mData.get(position).get("content");
        ImageView iv_chatcontent = (ImageView) v.findViewById(R.id.iv_chatcontent);
        if (contentData instanceof Integer) {
            int resoruceId = (Integer) contentData;
            setViewImage(iv_chatcontent, resoruceId);
        } else if (contentData instanceof Bitmap) {
            Bitmap bm = (Bitmap) contentData;
            setViewImage(iv_chatcontent, bm);
        }
    }

    public void setDropDownViewResource(int resource) {
        mDropDownResource = resource;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows go through the same per-row layout choice as getView.
        return createViewFromResource(position, convertView, parent, mDropDownResource);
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
     * A string that Integer.parseInt accepts is used as a drawable resource id; any other string
     * is parsed as a Uri.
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

    private SimpleFilter mFilter;
    private ArrayList<Map<String, ?>> mUnfilteredData;

    /**
     * Created once and reused, so its unfiltered snapshot persists across filter calls.
     */
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new SimpleFilter();
        }
        return mFilter;
    }

    private class SimpleFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first filtering copies mData into mUnfilteredData. Later filterings search this
            // copy rather than mData, which publishResults may by then have replaced with a
            // subset.
            if (mUnfilteredData == null) {
                mUnfilteredData = new ArrayList<Map<String, ?>>(mData);
            }

            // A null or empty prefix restores the whole snapshot.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<Map<String, ?>> list = mUnfilteredData;
                results.values = list;
                results.count = list.size();
            } else {
                // Matching ignores case, because both the prefix and each word are lowercased.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<Map<String, ?>> unfilteredValues = mUnfilteredData;
                int count = unfilteredValues.size();

                ArrayList<Map<String, ?>> newValues = new ArrayList<Map<String, ?>>(count);

                for (int i = 0; i < count; i++) {
                    Map<String, ?> h = unfilteredValues.get(i);
                    if (h != null) {
                        // Each field named by mFrom[j] must hold a non-null String. It is split on
                        // single spaces, and the row is kept when any word starts with the prefix;
                        // for example, prefix "he" keeps a field "Say Hello" because "hello"
                        // starts with "he".
                        int len = mTo.length;
                        fields:
                        for (int j = 0; j < len; j++) {
                            String str = (String) h.get(mFrom[j]);
                            String[] words = str.split(" ");
                            int wordCount = words.length;
                            for (int k = 0; k < wordCount; k++) {
                                String word = words[k];
                                if (word.toLowerCase().startsWith(prefixString)) {
                                    newValues.add(h);
                                    // The break ends the field loop, so a row that matches in
                                    // several fields is added only once.
                                    break fields;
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
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // noinspection unchecked
            mData = (List<Map<String, ?>>) results.values;
            // An empty result invalidates the list; any match only refreshes it.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    public static interface ViewBinder {

        boolean setViewValue(View view, Object data,
                String textRepresentation);
    }
}
