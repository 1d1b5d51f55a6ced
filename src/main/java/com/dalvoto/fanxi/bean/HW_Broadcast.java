/*
 * Empty class with no fields or methods; an instance carries nothing but its type.
 */
package com.dalvoto.fanxi.bean;

public class HW_Broadcast {

}
