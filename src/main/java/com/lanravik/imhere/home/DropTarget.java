/*
 * Views that receive dragged DragSource items implement these enter, over and exit callbacks plus
 * acceptDrop and onDrop, each given drag coordinates, offsets and the dragged object.
 */
package com.lanravik.imhere.home;

/**
 * DropTarget指能接受DragSource放下的view，比如Workspace，要支持拖动
 * 则需要实现该接影类，实现该类的接口
 *
 */
public interface DropTarget {
	/**
	 * 父坐标
	 * 绝对坐标
	 * View所代表的归用的对象
	 * 
	 */
	void	onDragEnter(DragSource source, int x , int y , int xOffset ,int yOffset , Object dragInfo);
    void	onDragOver(DragSource source, int x , int y , int xOffset , int yOffset ,Object dragInfo);
    void	onDragExit(DragSource source ,int x , int y ,int xOffset , int yOffset , Object dragInfo);
    boolean	acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);
    void	onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);
}
