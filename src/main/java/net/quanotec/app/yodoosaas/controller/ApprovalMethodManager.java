/*
 * Maps an approval-method code to a display name from a string-array resource, through a lazily
 * created singleton that keeps the Context from its first getInstance call.
 */
package net.quanotec.app.yodoosaas.controller;

import android.content.Context;

import com.yodoo.fkb.brcc.android.R;

public class ApprovalMethodManager {

    private static ApprovalMethodManager instance;

    /**
     * Codes run from 1 to 3, and getCode and getValue return the same number.
     */
    public static enum ApprovalMethod2 {
        DEPARTMENT(1), PROJECT(2), BUDGET(3);

        private int code;

        ApprovalMethod2(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public int getValue() {
            return code;
        }
    }

    /**
     * 审批方式, 即ApprovalMethod2的各项
     */
    public interface ApprovalMethod {
        ApprovalMethod2 DEPARTMENT = ApprovalMethod2.DEPARTMENT;
        ApprovalMethod2 PROJECT = ApprovalMethod2.PROJECT;
        ApprovalMethod2 BUDGET = ApprovalMethod2.BUDGET;
    }

    private Context context;

    private ApprovalMethodManager(Context context) {
        this.context = context;
    }

    public static ApprovalMethodManager getInstance(Context context) {
        if (instance == null) {
            instance = new ApprovalMethodManager(context);
        }
        return instance;
    }

    /**
     * Code 1 selects array[0] and code 2 selects array[1]. Any other value falls to array[2], so
     * the resource array needs at least three entries.
     */
    public String getMethodName(int approvalModes) {
        String[] array = context.getResources().getStringArray(R.array.approval_methodes);
        return approvalModes == ApprovalMethod2.DEPARTMENT.getCode() ? array[0]
                : (approvalModes == ApprovalMethod2.PROJECT.getCode() ? array[1] : array[2]);
    }

}
