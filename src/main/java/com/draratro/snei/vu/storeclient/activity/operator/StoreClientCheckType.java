/*
 * Bit flags naming which checks to run; they combine with OR, so ALL is 0x03, both checks.
 */
package com.draratro.snei.vu.storeclient.activity.operator;

/**
 * Check type flags.
 */
public class StoreClientCheckType {

    public static final int NONE = 0x00;

    public static final int SW_UPDATE = 0x01;

    public static final int VALIDATION = 0x02;

    public static final int ALL = SW_UPDATE | VALIDATION;
}
