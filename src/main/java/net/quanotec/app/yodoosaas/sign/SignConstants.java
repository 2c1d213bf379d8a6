/*
 * Integer codes for attendance records and the sign-in screen, grouped as record type, record
 * state, abnormal reason and confirmation-dialog kind. Several names are aliases of one value, so
 * code comparing against either name gets the same result.
 */
package net.quanotec.app.yodoosaas.sign;

/**
 * 考勤打卡的代码。与服务器往来的签到记录中：
 * type 为打卡类型（1 签到，2 外勤，3 签退），state 为状态（0 异常，1 正常），
 * signAbnormalState 为异常原因（0 无，1 迟到，2 早退）。
 */
public class SignConstants {

    /* ---------- 打卡类型（记录的 type） ---------- */

    /** 签到（上班打卡） */
    public static final int SIGN_IN = 1;
    /**
     * Alias of SIGN_IN; both compare equal to a record type of 1.
     */
    public static final int SIGN_IN_TYPE = SIGN_IN;
    /** 外勤 */
    public static final int OUT_SIDE_TYPE = 2;
    /** 签退（下班打卡） */
    public static final int SIGN_OUT = 3;
    public static final int SIGN_OUT_TYPE = SIGN_OUT;
    /**
     * Third name for the same value 3 as SIGN_OUT and SIGN_OUT_TYPE.
     */
    public static final int TYPE_SIGN_OUT = SIGN_OUT;

    /** 当前不在打卡时间内（打卡页的状态，不是记录的类型） */
    public static final int NO_SIGN = 0;

    /* ---------- 记录的 state：打卡页面提交的都是正常状态 ---------- */

    /** 打卡页拍照或直接打卡 */
    public static final int SOURCE_CARD = 1;
    /**
     * Same value 1 as SOURCE_CARD and as SIGN_IN, so its meaning depends on which field it is
     * compared with.
     */
    public static final int SIGN_SOURCE = SOURCE_CARD;
    /** 外勤签到 */
    public static final int SIGN_TYPE_OUTSIDE = 1;

    /* ---------- 异常原因（记录的 signAbnormalState） ---------- */

    /** 迟到 */
    public static final int LATE = 1;
    /**
     * Both aliases equal LATE, so any of the three matches an abnormal reason of 1.
     */
    public static final int BE_LATE_STATE = LATE;
    public static final int ABNORMAL_LATE = LATE;
    /** 早退 */
    public static final int LEAVE_EARLY = 2;
    public static final int LEAVE_EARLY_STATE = LEAVE_EARLY;
    /**
     * Aliases of LEAVE_EARLY (2); the value 2 is also OUT_SIDE_TYPE, so check the field, not just
     * the number.
     */
    public static final int ABNORMAL_LEAVE_EARLY = LEAVE_EARLY;

    /* ---------- 打卡确认框的类型，与 NO_SIGN、LATE、LEAVE_EARLY 并用 ---------- */

    /** 正常签到 */
    public static final int NORMAL_SIGN_IN = 3;
    /** 正常签退 */
    public static final int NORMAL_SIGN_OUT = 4;
}
