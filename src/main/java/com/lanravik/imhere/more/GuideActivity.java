/*
 * Shows four full-screen help pages in a ViewFlipper and moves between them by horizontal flings.
 * It closes when any close image is tapped, or when the user flings forward from the last page.
 * onCreate decodes four bitmaps as the page backgrounds, and onDestroy recycles them. Touches that
 * reach the activity go to a GestureDetector, which calls back into onFling. The index field
 * tracks the shown page from 1 to 4 and must change in step with showNext and showPrevious.
 */
package com.lanravik.imhere.more;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.lanravik.imhere.R;
import com.lanravik.imhere.imageview.PhotoFile;

/*
 * 帮助页面
 */
public class GuideActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener {
    /**
     * Built in onCreate with this activity as its listener, and fed every touch that reaches
     * onTouchEvent.
     */
    private GestureDetector detector;

    private ViewFlipper flipper;
    /**
     * 当前ViewFlipper显示的Index的值
     */
    private int index = 1;
    private ImageView closeOne, closeTwo, closeThree, closeFour;
    /**
     * Kept so onDestroy can recycle them once the pages no longer draw them.
     */
    private Bitmap b1, b2, b3, b4;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide);
        b1 = PhotoFile.readBitMap(this, R.drawable.guide1);
        b2 = PhotoFile.readBitMap(this, R.drawable.guide2);
        b3 = PhotoFile.readBitMap(this, R.drawable.guide3);
        b4 = PhotoFile.readBitMap(this, R.drawable.guide4);
        findViewById(R.id.rl_guidel).setBackgroundDrawable(new BitmapDrawable(getResources(), b1));
        findViewById(R.id.rl_guide2).setBackgroundDrawable(new BitmapDrawable(getResources(), b2));
        findViewById(R.id.rl_guide3).setBackgroundDrawable(new BitmapDrawable(getResources(), b3));
        findViewById(R.id.rl_guide4).setBackgroundDrawable(new BitmapDrawable(getResources(), b4));
        // The single-argument constructor takes this activity as the OnGestureListener, so flings
        // arrive in onFling below.
        detector = new GestureDetector(this);
        flipper = (ViewFlipper) findViewById(R.id.ViewFlipper1);

        closeOne = (ImageView) findViewById(R.id.guide_close_one);
        closeOne.setOnClickListener(this);
        closeTwo = (ImageView) findViewById(R.id.guide_close_two);
        closeTwo.setOnClickListener(this);
        closeThree = (ImageView) findViewById(R.id.guide_close_three);
        closeThree.setOnClickListener(this);
        closeFour = (ImageView) findViewById(R.id.guide_close_four);
        closeFour.setOnClickListener(this);
    }

    /**
     * @fn onTouchEvent
     * @brief (触屏事件发生时ontouchEvent)
     */
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's answer is returned as is, so touches it does not handle are reported as
        // not consumed.
        return detector.onTouchEvent(event);
    }

    /**
     * @return boolean
     * @fn onFling
     * @brief 对应滑动
     * @param(e1)触屏事件
     * @param(e2)触屏事件
     * @param(velocityX)x轴速度
     * @param(velocityY)y轴速度
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // A drag that ends more than 120 pixels left of where it started counts as a forward
        // swipe. For example, going from x=400 to x=250 gives 150 and turns the page. On page 4
        // there is no next child, so the swipe closes the guide instead.
        if (e1.getX() - e2.getX() > 120 && index <= 4) {
            // 从右向左滑动（左出右入）
            if (index == 4) {
                finish();
                return true;
            }
            flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.guide_left_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.guide_left_out));
            // 设置完成后进行切换，下同
            flipper.showNext();
            // Raised only after showNext, so index names the child that is now shown.
            index++;
            return true;
        } else if (e1.getX() - e2.getX() < -120 && index > 1) {
            // 从左向右滑动（右出左入）
            flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.guide_right_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.guide_right_out));
            // Only reached when index is above 1 and the finger moved more than 120 pixels to the
            // right. Because of this, the first page never wraps around to the last.
            flipper.showPrevious();
            index--;
            return true;
        }
        // Drags of 120 pixels or less along x, and backward drags on page 1, are left unhandled.
        return false;
    }

    /**
     * @return boolean
     * @fn onScroll
     * @brief 滚屏
     * @param(e1)触屏事件
     * @param(e2)触屏事件
     * @param(distanceX)手指距离X
     * @param(distanceY)手指距离Y
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    /**
     * @fn onLongPress
     * @brief 长时间按屏
     */
    public void onLongPress(MotionEvent e) {

    }

    /**
     * @fn onDown
     * @brief 按下事件
     * @param(e)触屏事件
     */
    public boolean onDown(MotionEvent e) {
        // With false here, the detector reports the down event as not handled.
        return false;

    }

    /**
     * @fn onShowPress
     * @brief 按弱事件
     * @param(e)
     */
    public void onShowPress(MotionEvent e) {

    }

    /**
     * @return boolean
     * @fn onSingleTapUp
     * @brief 点触屏幕上
     * @param(e)触屏事件
     */
    public boolean onSingleTapUp(MotionEvent e) {
        return false;

    }

    @Override
    public void onClick(View v) {
        // All four close images share this listener, so tapping any of them ends the guide.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each bitmap is recycled only if it was set, and only here, since the page backgrounds
        // drew from it until the activity ended.
        if (b1 != null) {
            b1.recycle();
        }
        if (b2 != null) {
            b2.recycle();
        }
        if (b3 != null) {
            b3.recycle();
        }
        if (b4 != null) {
            b4.recycle();
        }
    }

}
