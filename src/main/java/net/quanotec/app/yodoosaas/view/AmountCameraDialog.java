/*
 * Adds no behaviour of its own: it only passes the activity up to PhotoPickDialog, which does all
 * the work.
 */
package net.quanotec.app.yodoosaas.view;

import net.quanotec.app.base.QuanotecBaseActivity;

/**
 * 金额输入框的拍照：拍照或从相册选一张票据照片，与 PhotoPickDialog 相同。
 */
public class AmountCameraDialog extends PhotoPickDialog {

    public AmountCameraDialog(QuanotecBaseActivity activity) {
        super(activity);
    }
}
