/*
 * Declares RoutePlanInfo as a public class with no fields or methods.
 */
package com.lanravik.imhere.msgs;

public class RoutePlanInfo {

}
