/*
 * Holds two constant int tables with no logic of their own: the first has eleven consecutive
 * values, the second the eight values directly before them.
 */
package com.pridelin.youbacompass;

public final class AttrIds {
    public static final int[] attrIdsPrimary = { 0x7F010008, 0x7F010009, 0x7F01000A, 0x7F01000B, 0x7F01000C, 0x7F01000D, 0x7F01000E, 0x7F01000F, 0x7F010010, 0x7F010011, 0x7F010012 };
    public static final int[] attrIdsSecondary = { 0x7F010000, 0x7F010001, 0x7F010002, 0x7F010003, 0x7F010004, 0x7F010005, 0x7F010006, 0x7F010007 };
}
