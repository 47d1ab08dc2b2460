/*
 * Extends ExternFile with a playing flag and a duration. It stores the local uri, net uri and
 * duration as newline-separated text, which parse reads back.
 */
package com.lanravik.imhere.msgs;

public class RecordFile extends ExternFile {
    public boolean isPlay=false;
    public int mRecordDuration;
    public boolean isPlay() {
        return isPlay;
    }
    public void setPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }
    
    public RecordFile() {
        super();
        this.isPlay = false;
        this.mRecordDuration = 0;
    }
    
    public int getRecordTime() {
        return mRecordDuration;
    }
    public void setRecordTime(int recordTime) {
        this.mRecordDuration = recordTime;
    }
    
    /**
     * For example, a local uri "a.amr", a net uri "b" and a duration of 7 give "a.amr\nb\n7"; a
     * null uri is written as "null".
     */
    public String getUriAndRecordTimeStr() {
        StringBuilder builder = new StringBuilder();
        builder.append(mLocalUri);
        builder.append("\n");
        builder.append(mNetUri);
        builder.append("\n");
        builder.append(mRecordDuration);
        return builder.toString();
    }
    /**
     * Fills the fields in order and leaves any missing trailing field unchanged. A third part that
     * is not an integer makes Integer.parseInt throw NumberFormatException.
     */
    public void parse(String formatStr) {
        String[] list = formatStr.split("\n");
        if (list.length > 0) {
            mLocalUri = list[0];
        }
        if (list.length > 1) {
            mNetUri = list[1];
        }
        if (list.length > 2) {
            mRecordDuration = Integer.parseInt(list[2]);
        }
    }
   

}
