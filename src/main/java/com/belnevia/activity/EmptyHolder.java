package com.belnevia.activity;

/**
 * 
 * 空类
 *
 */

public final class EmptyHolder {

}
