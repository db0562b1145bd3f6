/*
 * Empty class with no fields or methods; it holds no data.
 */
package com.zenrero.common.bean;

public class UmNotificationBean {
}
