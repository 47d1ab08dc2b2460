package com.lanravik.imhere.home;

import android.view.View;

/**
 * 拖动中心
 * 管理拖动对象，拖动悬浮层Drageterm
 * 拖动位置
 * 实现DragListenerhe DropTarget拖动时的监听
 *
 */
public interface DragController {
	/**
	 * 拖动的行为，这里可以指暂时不用
	 */
	int DRAG_ACTION_MOVE = 0;
	/**
	 * Values for dragAction; the comment above says they are not used for now.
	 */
	int DRAG_ACTION_COPY = 1;
	
	/**
	 * Drop 开始和结束时的监听
	 *
	 */
	public interface DragListener{
		 /**
		  * Notified when a drag starts and when it ends.
		  */
		 void onDragStart(View dragSource, DragSource dragObject, Object dragInfo,
				 int dragAction);
		 void onDragEnd();
	}
	/**
	 * 开始拖动
	 * @param dragView	拖动的视图
	 * @param source	拖动的Source对象
	 * @param dragInfo	拖动的对象
	 * @param dragAction 拖动的行为
	 */
   void startDrag(View dragView, DragSource source, Object dragInfo, int dragAction);
}
