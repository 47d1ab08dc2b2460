/*
 * Declares six constants: five numbered levels followed by LEVEL_ALL.
 */
package com.lanravik.imhere.msgs;

public enum PostionLevel {
	LEVEL_0,
	LEVEL_1,
	LEVEL_2,
	LEVEL_3,
	LEVEL_4,
	LEVEL_ALL
}
