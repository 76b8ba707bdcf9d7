/*
 * Holds four public strings: a date with its mobile, wifi and total values.
 */
package com.elvoro.utils;

import android.content.Context;

public class DataInfo {
   public String date,mobile,wifi,total;
   Context context;
}
