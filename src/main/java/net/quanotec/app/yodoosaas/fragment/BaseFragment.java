/*
 * Base for the app's fragments. It logs each fragment's class name on creation and casts the host
 * to BaseActivity. It fills fields marked with ViewInject with their views before the superclass's
 * onActivityCreated runs. It also posts Runnables to a Handler bound to the Looper of the thread
 * that constructs the fragment.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Field;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.util.ViewInject;

public abstract class BaseFragment extends net.quanotec.app.base.BaseFragment {

    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag is constant and the message is the concrete subclass name, so the log shows
        // which fragment was created.
        Log.d("BaseFragment: ", this.getClass().getSimpleName());
    }

    public final BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * 自动注入所有在其正上方声明了ViewInject注解的成员变量
     *
     * @throws IllegalAccessException IllegalAccessException
     */
    public final void injectViews() throws IllegalAccessException {
        // Fields declared on the concrete class and on the fragments it extends are injected.
        for (Class<?> type = this.getClass(); type != BaseFragment.class; type = type.getSuperclass()) {
        // Only fields declared directly on each class are returned, which is why the outer loop
        // climbs the hierarchy. The walk stops before BaseFragment itself, so its own fields are
        // never scanned.
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(ViewInject.class)) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                int viewId = viewInject.value();
                // An id of zero or below is skipped and leaves the field unassigned.
                if (viewId > 0) {
                    // The annotated fields are private, so access must be opened before the
                    // reflective set.
                    field.setAccessible(true);
                    field.set(this, findView(viewId));
                }
            }
        }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            // Injection runs before the superclass's onActivityCreated, so the views are assigned
            // before that method runs. Any exception is only printed, which can leave later fields
            // null.
            injectViews();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onActivityCreated(savedInstanceState);
    }

    public void post(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

}
