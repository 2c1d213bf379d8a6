/*
 * Base class that keeps the Context given at construction for subclasses.
 */
package com.cyvelix.base;

import android.content.Context;

/**
 * 持有Context的基类
 */
public class BaseContext {

    protected Context context;

    public BaseContext(Context context) {
        this.context = context;
    }
}
