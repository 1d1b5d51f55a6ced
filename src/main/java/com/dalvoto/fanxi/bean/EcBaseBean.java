/*
 * Memberless marker type; every implementer becomes Serializable through it.
 */
package com.dalvoto.fanxi.bean;

import java.io.Serializable;

public interface EcBaseBean extends Serializable{

}
