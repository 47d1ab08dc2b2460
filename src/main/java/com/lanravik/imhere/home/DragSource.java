/*
 * Views that can start a drag are told whether their drop succeeded.
 */
package com.lanravik.imhere.home;

import android.view.View;

/**
 * 
 * View，当前的View不支持拖动,否则需要实现该接口
 *
 */
public interface DragSource {
	void	onDropCompleted(View target ,boolean success);
}
