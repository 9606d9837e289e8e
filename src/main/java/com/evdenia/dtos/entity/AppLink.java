/*
 * Serializable type with no fields, so it carries no state of its own.
 */
package com.evdenia.dtos.entity;

import java.io.Serializable;

public class AppLink implements Serializable {
}
