package net.quanotec.app.yodoosaas.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注在成员变量上的控件id，AppUtils.injectViews 和 BaseFragment.injectViews 在运行时读取 value
 * 并用 findViewById 的结果给该成员赋值。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    /** 控件id，0 或负数表示不注入 */
    int value();
}
