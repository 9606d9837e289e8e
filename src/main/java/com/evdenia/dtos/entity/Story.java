/*
 * DataEntity with no fields of its own, stored under its own class name.
 */
package com.evdenia.dtos.entity;

import com.google.android.tz.DataEntity;

public class Story extends DataEntity {
}
