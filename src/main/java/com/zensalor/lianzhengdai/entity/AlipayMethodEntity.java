/*
 * Declares a class with no fields or methods, so its instances hold no data.
 */
package com.zensalor.lianzhengdai.entity;

public class AlipayMethodEntity {
}
