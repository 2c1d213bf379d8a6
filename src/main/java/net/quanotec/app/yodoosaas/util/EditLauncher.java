/*
 * Builds the extras Bundle for the app's edit screens and opens them through
 * QuanotecBaseActivity.openActivity, and reads back the text they return. The resource-id
 * overloads resolve title and hint strings and end in openEditActivity or openAmountEditActivity,
 * which write the same EditExtraKey-named keys and differ only in the screen they open.
 * openLookEdit sends the LOOK status and passes no request code. The long-content editor is opened
 * with plain string keys, and its text is read from "longContent".
 */
package net.quanotec.app.yodoosaas.util;

import android.content.Intent;
import android.os.Bundle;

import net.quanotec.app.base.QuanotecBaseActivity;
import net.quanotec.app.yodoosaas.activity.EditActivity;
import net.quanotec.app.yodoosaas.activity.EditActivity.EditExtraKey;
import net.quanotec.app.yodoosaas.activity.EditAmountActivity;
import net.quanotec.app.yodoosaas.activity.EditLongContentActivity;
import net.quanotec.app.yodoosaas.activity.EditLongContentActivity.EditStatus;

public class EditLauncher {

	/**
	 * Passes a null input type, so no INPUT_TYPE key is written.
	 */
	public static void openEditByResId(QuanotecBaseActivity activity, int titleId, int hintId,
			String content, int length, int requestCode) {
		openEditByResIdWithInputType(activity, titleId, hintId, content, null, length, requestCode);
	}

	public static void openEditByResIdWithInputType(QuanotecBaseActivity activity, int titleId,
			int hintId, String content, Integer inputType, int length, int requestCode) {
		String title = activity.getString(titleId);
		String hint = activity.getString(hintId);
		openEditActivity(activity, title, hint, content, inputType, false, length, requestCode);
	}

	/**
	 * Opens the editor with null content and no selection.
	 */
	public static void openEmptyEdit(QuanotecBaseActivity activity, int titleId, int hintId,
			Integer inputType, int requestCode) {
		openEditWithInputType(activity, titleId, hintId, null, inputType, requestCode);
	}

	public static void openEditWithInputType(QuanotecBaseActivity activity, int titleId, int hintId,
			String content, Integer inputType, int requestCode) {
		openEditWithSelection(activity, titleId, hintId, content, inputType, false, requestCode);
	}

	public static void openEditWithSelection(QuanotecBaseActivity activity, int titleId, int hintId,
			String content, Integer inputType, boolean isSelection, int requestCode) {
		String title = activity.getString(titleId);
		String hint = activity.getString(hintId);
		openEditWithTextSelection(activity, title, hint, content, inputType, isSelection,
				requestCode);
	}

	public static void openEditWithText(QuanotecBaseActivity activity, String title, String hint,
			String content, Integer inputType, int requestCode) {
		openEditWithTextSelection(activity, title, hint, content, inputType, false, requestCode);
	}

	/**
	 * Always passes length 0 to openEditActivity.
	 */
	public static void openEditWithTextSelection(QuanotecBaseActivity activity, String title,
			String hint, String content, Integer inputType, boolean isSelection, int requestCode) {
		openEditActivity(activity, title, hint, content, inputType, isSelection, 0, requestCode);
	}

	/**
	 * Title, hint and content are written even when null; only the input type is left out when
	 * null.
	 */
	public static void openEditActivity(QuanotecBaseActivity activity, String title, String hint,
			String content, Integer inputType, boolean isSelection, int length, int requestCode) {
		Bundle bundle = new Bundle();
		bundle.putString(EditExtraKey.TITLE.name(), title);
		bundle.putString(EditExtraKey.HINT.name(), hint);
		bundle.putString(EditExtraKey.CONTENT.name(), content);
		if (inputType != null) {
			bundle.putInt(EditExtraKey.INPUT_TYPE.name(), inputType);
		}
		bundle.putBoolean(EditExtraKey.SELECTED.name(), isSelection);
		bundle.putInt(EditExtraKey.LENGTH.name(), length);
		activity.openActivity(EditActivity.class, bundle, requestCode);
	}

	/**
	 * Selection is always false for the amount editor opened from resource ids.
	 */
	public static void openAmountEdit(QuanotecBaseActivity activity, int titleId, int hintId,
			String content, Integer inputType, int length, int requestCode) {
		openAmountEditActivity(activity, activity.getString(titleId), activity.getString(hintId),
				content, inputType,false, length, requestCode);
	}

	public static void openAmountEditActivity(QuanotecBaseActivity activity, String title, String hint,
			String content, Integer inputType, boolean isSelection, int length, int requestCode) {
		Bundle bundle = new Bundle();
		bundle.putString(EditExtraKey.TITLE.name(), title);
		bundle.putString(EditExtraKey.HINT.name(), hint);
		bundle.putString(EditExtraKey.CONTENT.name(), content);
		if (inputType != null) {
			bundle.putInt(EditExtraKey.INPUT_TYPE.name(), inputType);
		}
		bundle.putBoolean(EditExtraKey.SELECTED.name(), isSelection);
		bundle.putInt(EditExtraKey.LENGTH.name(), length);
		activity.openActivity(EditAmountActivity.class, bundle, requestCode);
	}

	/**
	 * Opens the editor in LOOK status with no request code, so no result comes back.
	 */
	public static void openReadOnlyEdit(QuanotecBaseActivity activity, int titleId, int hintId,
			String content) {
		openLookEdit(activity, activity.getString(titleId), activity.getString(hintId), content);
	}

	public static void openLookEdit(QuanotecBaseActivity activity, String title, String hint,
			String content) {
		Bundle bundle = new Bundle();
		bundle.putString(EditExtraKey.TITLE.name(), title);
		bundle.putString(EditExtraKey.HINT.name(), hint);
		bundle.putString(EditExtraKey.CONTENT.name(), content);
		bundle.putSerializable(EditExtraKey.STATUS.name(), EditActivity.EditStatus.LOOK);
		activity.openActivity(EditActivity.class, bundle);
	}

    /**
     * Opens the long-content editor in EDIT status.
     */
    public static void openLongContentEdit(QuanotecBaseActivity activity, int titleId, int hintId,
                                           String content, int maxLen, int requestCode) {
        openLongContentEditor(activity, titleId, hintId, content, maxLen, EditStatus.EDIT, requestCode);
    }

    public static void openLongContentEditor(QuanotecBaseActivity activity, int titleId, int hintId,
                                             String content, int maxLen, EditStatus status, int requestCode) {
        Bundle bundle = new Bundle();
        // The later put of status under the same key replaces this value, so the editor receives
        // the caller's status.
        bundle.putSerializable("editStatus",
                EditStatus.EDIT);
        // This editor uses plain string keys rather than EditExtraKey names.
        bundle.putString("title", activity.getString(titleId));
        bundle.putString("hint", activity.getString(hintId));
        bundle.putString("content", content);
        // The maximum length is sent under the key "number".
        bundle.putInt("number", maxLen);
        bundle.putSerializable("editStatus", status);
        activity.openActivity(EditLongContentActivity.class, bundle,
                requestCode);
    }

    /**
     * Same result as getLongContentValue.
     */
    public static String getLongContent(Intent intent) {
        return getLongContentValue(intent);
    }

    public static String getContent(Intent intent) {
        // Reads the result of EditActivity and EditAmountActivity, which use the EditExtraKey names.
        return intent.getStringExtra(EditExtraKey.CONTENT.name());
    }

    /**
     * The result key "longContent" differs from the "content" key used to open the editor.
     */
    public static String getLongContentValue(Intent intent) {
        return intent.getStringExtra("longContent");
    }

}
