/*
 * Callback that receives a page index together with the total page count.
 */
package com.lanravik.imhere.home;

interface PageListener {
	void page(int page, int pageCount);
}
