/*
 * ContextWrapper that adds nothing and passes every call to its base.
 */
package com.google.android.tz;

import android.content.Context;
import android.content.ContextWrapper;

public class ServiceContext extends ContextWrapper {
    public ServiceContext(Context base) {
        super(base);
    }
}
