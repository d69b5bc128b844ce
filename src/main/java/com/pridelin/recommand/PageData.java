/*
 * One list's cached rows, last loaded page, and total page count.
 */
package com.pridelin.recommand;

import java.util.ArrayList;

public final class PageData {
    public ArrayList items;
    public int page;
    public int total;
}
