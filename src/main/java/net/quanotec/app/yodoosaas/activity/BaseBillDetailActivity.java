/*
 * Base activity for bill detail screens. initEvents loads the bill by the type and uuid in the
 * intent bundle with this activity as the callback, so a loaded bill goes to bindBillStatus and a
 * failed load closes the screen. initListener also marks the work message that opened the screen
 * as read. bindBillStatus and setCreateInfo write into billBundle, which is taken lazily from the
 * intent, and onLookBillStatus passes it to BillStatusActivity. The remaining setters fill the
 * header text views found in initData.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.controller.WorkMessageManager2;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.BaseSubmitedBill;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.view.PerformanceRatePopup;

/**
 * 单据详细(母类)
 * <p/>
 */
public class BaseBillDetailActivity<T extends BaseSubmitedBill> extends BaseActivity implements View.OnClickListener,
		HttpRequest.ResponseCallback<T> {
	/**
	 * Holds the most recently created detail screen. It is assigned in onCreate, and nothing here
	 * clears it.
	 */
	public static BaseBillDetailActivity instance;

	public static enum LookType {
		COMMON,
		APPROVAL
	}

	private Button lookStatusButton;// 单据详情页底部按钮
	private View approvalMethodLayout;
	private TextView applicantText, applicationDepartmentText, approvalMethodText, accountingDepartmentText, projectText;
	private PerformanceRatePopup dropDownMenu;
	private Bundle billBundle;

	@Override
	public void onSuccess(T t) {
		dismissProgress();
		// 绑定底部按钮数据
		bindBillStatus(t);
	}

	@Override
	public void onFailure(int errorNo, String strMsg) {
		dismissProgress();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		logError("supper initViews=====");
		approvalMethodLayout = findViewById(R.id.ll_approval_method);
		applicantText = (TextView) findViewById(R.id.tv_applicant);
		applicationDepartmentText = (TextView) findViewById(R.id.tv_application_department);
		approvalMethodText = (TextView) findViewById(R.id.tv_approval_method);
		accountingDepartmentText = (TextView) findViewById(R.id.tv_accounting_department);
		projectText = (TextView) findViewById(R.id.tv_for_project);

		lookStatusButton = (Button) findViewById(R.id.btn_look_bill_status);
		dropDownMenu = new PerformanceRatePopup(this);

	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		logError("supper initDatas=====");
		setBackTitleRes(R.string.back);
		// The button is hidden here but still gets its icon. Once it is visible again,
		// onRightIbClick opens dropDownMenu below it.
		getRightImageButton().setVisibility(View.GONE);
		getRightImageButton().setImageResource(R.drawable.btn_performance_rate);
		// 单据状态按钮样式初始化
		if (lookStatusButton != null) {
			lookStatusButton.setVisibility(View.GONE);
		}

		// A msgId is marked read locally. A type other than the -1 default is marked read and the
		// unread count is refreshed. Only when both are present and the type is not 0 is the read
		// also synced through syncRead.
		String msgId = getIntentBundle().getString("msgId");
		int workMessageType = getIntentBundle().getInt("workMessageType", -1);
		if (!TextUtils.isEmpty(msgId)) {
			WorkMessageManager2.getInstance(this).markRead(msgId);
		}
		if (workMessageType != -1) {
			WorkMessageManager2.getInstance(this).markTypeRead(workMessageType);
			WorkMessageManager2.getInstance(this).refreshUnread();
		}
		if (!TextUtils.isEmpty(msgId) && workMessageType != -1 && workMessageType != 0) {
			WorkMessageManager2.getInstance(self).syncRead(msgId, null);
		}
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		Bundle bundle = getIntentBundle();
		int type = bundle.getInt("type");
		String uuid = bundle.getString("uuid");
		showProgress(this).show();
		BusinessApi.getInstance(this).queryBusiness(type, uuid, this);
	}

	@Override
	public void onRightIbClick(View v) {
		super.onRightIbClick(v);
		dropDownMenu.showAsDropDown(v);
	}

	@Override
	public void onClick(View v) {
		// 交给弹出菜单处理
		dropDownMenu.onClick(v);
	}

	/**
	 * 
	 * 记录创建人和创建时间
	 */
	public void setCreateInfo(int createBy, long time) {
		if (billBundle == null) {
			billBundle = getIntentBundle();
		}
		long temp = billBundle.getLong("time");
		// A non-positive time keeps the value already stored under "time", or 0 if there is none.
		// For example, setCreateInfo(5, 0) with a stored 1000 keeps 1000 and sets createBy to 5.
		time = time <= 0 ? temp : time;
		billBundle.putLong("time", time);
		billBundle.putInt("createBy", createBy);
	}

	// 进入单据流程页面，方便查看单据状态
	public void onLookBillStatus(View v) {
		// Falls back to the intent bundle when neither setCreateInfo nor bindBillStatus has run
		// yet.
		Bundle bundle = billBundle == null ? getIntentBundle() : billBundle;
		openActivity(BillStatusActivity.class, bundle);
	}

	// 底部单据状态按钮数据绑定
	public void bindBillStatus(T bill) {
		if (lookStatusButton != null) {
			if (billBundle == null) {
				billBundle = getIntentBundle();
			}
			LookType lookType = (LookType) getIntentBundle().getSerializable("lookType");
			if (lookType == null) {
				lookType = LookType.COMMON;
			}
			ApprovalActivity.ApprovalStatus status = (ApprovalActivity.ApprovalStatus) getIntentBundle().getSerializable("status");

			// A bill opened in COMMON view that has whetherShenpi 1 and is not marked submitted
			// switches to approval view. status becomes WAIT_APPROVAL and lookType becomes
			// APPROVAL, and both are saved to billBundle for the status page.
			if (lookType == LookType.COMMON && status != ApprovalActivity.ApprovalStatus.STATUS_SUBMITED
					&& bill.getWhetherShenpi() == 1) {
				status = ApprovalActivity.ApprovalStatus.STATUS_WAIT_APPROVAL;
				lookType = LookType.APPROVAL;
				billBundle.putSerializable("status", status);
				billBundle.putSerializable("lookType", lookType);
			}
			// The button offers approval only in APPROVAL view when the status is neither APPROVED
			// nor INFORM. For example, the switch above gives APPROVAL with WAIT_APPROVAL, so the
			// approval label is shown.
			boolean isApproval = !(lookType == LookType.COMMON
					|| status == ApprovalActivity.ApprovalStatus.STATUS_APPROVED
					|| status == ApprovalActivity.ApprovalStatus.STATUS_INFORM);

			lookStatusButton.setText(isApproval ? R.string.btn_approval : R.string.btn_look_bill_status);
			lookStatusButton.setVisibility(View.VISIBLE);

			BusinessBillList billObject = (BusinessBillList) billBundle.getSerializable("object");
			if (billObject != null) {
				// A createBy of 0 is treated as unknown and filled from the loaded bill. The
				// remark is always refreshed, and the object is put back so the status page sees
				// the changes.
				if (billObject.getCreateBy() == 0) {
					billObject.setCreateBy(bill.getCreatedBy());
				}
				billObject.setRemark(bill.getRemark());
				billBundle.putSerializable("object", billObject);
			}
		}
	}

	public void setApplicant(String applicant) {
		applicantText.setText(applicant);
	}

	public void setApplicationDepartmentById(int applicationDepartmentId) {
        setApplicationDepartment(UserManager.getInstance(this).getUserById(applicationDepartmentId)
                .getDepartment());
	}

	public void setApplicationDepartment(String applicationDepartment) {
		applicationDepartmentText.setText(applicationDepartment);
	}

	public void setApprovalMethod(String approvalMethod) {
		approvalMethodText.setText(approvalMethod);
	}

	public void setAccountingDepartment(String accountingDepartment) {
		accountingDepartmentText.setText(accountingDepartment);
	}

	public void setProject(String project) {
		projectText.setText(project);
	}

	public void hideApprovalMethod() {
		if (approvalMethodLayout != null) {
			approvalMethodLayout.setVisibility(View.GONE);
		}
	}

}
