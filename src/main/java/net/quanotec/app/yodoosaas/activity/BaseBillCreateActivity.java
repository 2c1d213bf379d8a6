/*
 * Base activity for screens that create or edit a bill. initEvents reads the bill type and uuid
 * from the intent bundle. When a uuid is present, it queries the saved bill with this activity as
 * the callback, so a failed load closes the screen. Saving starts at onSave, which shows a
 * two-item menu; the choice becomes saveType and is handed to onSaveActionSelected.
 * getSaveCallback supplies the save request's callback, whose outcome lands in handleSaveSuccess
 * or handleSaveError. The load methods fetch pick-lists through BusinessApi and store the picked
 * value in the shared fields, with one busy flag per list so a repeat call is ignored while one is
 * pending.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.yodoo.fkb.brcc.android.R;

import java.util.Arrays;
import java.util.List;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.controller.CurrencyController;
import net.quanotec.app.yodoosaas.entity.ApprovalMethod;
import net.quanotec.app.yodoosaas.entity.DepartmentProject;
import net.quanotec.app.yodoosaas.entity.ExpenseProject;
import net.quanotec.app.yodoosaas.entity.PostDepartment;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.SelectListMenu;

/**
 * 创建单据页面父类
 * 
 */
public class BaseBillCreateActivity<K> extends BaseActivity implements HttpRequest.ResponseCallback<K> {

    /** 操作模式 */
    public static enum OperationMode {
        CREATE, UPDATE
    };

    /** 保存动作 */
    public static enum SaveAction {
        /**
         * The int values equal the menu positions that saveMenuListener maps to each action: 0 for
         * SAVE, 1 for SAVE_SUBMIT.
         */
        SAVE(0), SAVE_SUBMIT(1);
        private int value;

        private SaveAction(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

	private int billType;// 获取单据类型
	private String billUuid;// 获取单据uuid
	private int currencyType;

    private IOSDialog cancelDialog;
    private SelectListMenu saveMenu;
    /**
     * Last action picked in the save menu; it is null until the first pick or a call to
     * setSaveType.
     */
    private SaveAction saveType;

	/**
	 * Busy flags, one per list load. Each is set true when its request starts and reset only by
	 * the Runnable given to createListCallback, so while one is true the matching load method
	 * returns without doing anything.
	 */
	private boolean paymentTypeLoading;
	private boolean postDepartmentLoading;
	private boolean departmentProjectLoading;
	private boolean expenseProjectLoading;
	private boolean approvalMethodLoading;

    private DepartmentProject departmentProject;

	/**
	 * Encode of the picked approval method, written by loadApprovalMethod or setApprovalEncode; it
	 * is 0 until then.
	 */
	private int approvalEncode;
	/**
	 * Last picked values, filled by the choose and load methods below and read back through the
	 * getters.
	 */
	private PostDepartment postDepartment;
    private StaticData.PaymentTypeBean paymentType;
	private ExpenseProject expenseProject;

    @Override
    public void onSuccess(K t) {
        // Only hides the progress shown in initEvents; the loaded bill itself is not used here.
        dismissProgress();
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
        // A failed load of the saved bill closes the screen, since there is nothing to edit.
        dismissProgress();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不能支持滑动退出
        setSwipeGestureEnabled(false);
    }

	@Override
	public void initData(Bundle savedInstanceState) {
        // Both objects are created here and configured in initListener, which dereferences them,
        // so initData must run first.
        cancelDialog = new IOSDialog(this);

        saveMenu = new SelectListMenu(this);

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setBackTitleRes(R.string.btn_cancel);
        cancelDialog.setMessage(R.string.lable_you_sure_cancel_edit);
        // cancelListener finishes the activity, so confirming discards the edit without saving.
        cancelDialog.setPositiveButton(R.string.btn_sure, cancelListener);
        cancelDialog.setNegativeButton(R.string.btn_cancel, null);

        // The item order in this array must match positions 0 and 1, which saveMenuListener maps
        // to SAVE and SAVE_SUBMIT.
        saveMenu.setItemsFromResource(R.array.bill_save_types);
        saveMenu.setCancelVisible(true);
        saveMenu.setAlignment(SelectListMenu.Alignment.CENTER);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        Bundle bundle = getIntentBundle();

        billType = bundle.getInt("type");
        billUuid = bundle.getString("uuid");
        // An empty uuid means a new bill, so nothing is loaded. Otherwise the saved bill is
        // fetched for editing, and the progress dialog stays until onSuccess or onFailure runs.
        if (!TextUtils.isEmpty(billUuid)) {
            showProgress(this).show();
            BusinessApi.getInstance(this).querySavedBusiness(billType, billUuid,
                    this);
        }
        saveMenu.setSingleChoiceListener(saveMenuListener);
    }

    @Override
    public void onBackPressed() {
        // Back, and the title-bar back through onBackClick, never leave directly: both ask for
        // confirmation first.
        cancelDialog.show();
    }

    @Override
    public void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * 以单据备注的最大长度打开文本编辑
     */
    public void openRemarkEditor(int title, int titleImg, String translate, int visibility) {
        // The length limit comes from the expenses_bill_remark integer resource instead of a
        // caller argument.
        super.openLongContentEdit(title, titleImg, translate, getResources().getInteger(
                R.integer.expenses_bill_remark), visibility);
    }

    /**
	 * 
	 * 返回单据type
	 * 
	 */
	public int getBillType() {
		return billType;
	}

	/**
	 * 
	 * 返回单据uuid
	 * 
	 */
	public String getBillUuid() {
		return billUuid;
	}

    /**
     * When hasRequiredFields returns false the menu is skipped and doSave runs directly; the base class
     * always returns true, so here the save menu is always shown.
     */
    public final void onSave(View v) {
        if (!hasRequiredFields()) {
            doSave();
            return;
        }
        saveMenu.show();
    }

    /**
     * Empty hook, reached from onSave only when hasRequiredFields is false.
     */
    public void doSave() {
    }

    /**
     * Empty hook that receives the action chosen in the save menu.
     */
    public void onSaveActionSelected(SaveAction saveType) {

    }

    /**
     * 保存成功后的处理方式<br>
     * 默认为成功后退出当前页面
     */
    public void handleSaveSuccess(String requestFlag) {
        dismissProgress();
        // Reads the uuid from the intent again rather than from billUuid. An empty one means the
        // bill was created, otherwise updated, and that picks the toast.
        if (TextUtils.isEmpty(getIntentBundle().getString("uuid"))) {
            showToast(R.string.toast_create_success);
        } else {
            showToast(R.string.toast_update_success);
        }
        // RESULT_OK tells the caller the bill changed before this screen closes.
        setResult(RESULT_OK);
        finish();
    }

    /**
	 * 
	 * 每次保存单据异常回调方法，错误码为1033或1037时退出当前页面
	 */
    public void handleSaveError(int errorCode) {
        dismissProgress();
        // Any other error code only hides the progress and keeps the screen open with the user's
        // input.
        if (errorCode == 1033 || errorCode == 1037) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public HttpRequest.ResponseCallback<String> getSaveCallback() {
        return saveCallback;
    }

    /**
     * Empty hook; the save callback calls it before handleSaveError.
     */
    protected void onSaveFailed() {
    };

	public boolean hasRequiredFields() {
		return true;
	}

    /**
     * One shared callback for save requests. Success goes to handleSaveSuccess with the request
     * flag; failure goes first to onSaveFailed, then to handleSaveError with the error number.
     */
    private HttpRequest.ResponseCallback<String> saveCallback = new HttpRequest.ResponseCallback<String>() { // 保存单据接口回调
        @Override
        public void onSuccess(
                String requestFlag) {
            handleSaveSuccess(requestFlag);
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            onSaveFailed();
            handleSaveError(errorNo);
        }
    };

    /** 确认取消回调 */
    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only clicks coming from cancelDialog close the screen.
            if (dialog == cancelDialog) {
                finish();
            }
        }
    };

    private SelectListMenu.SingleChoiceListener saveMenuListener = new SelectListMenu.SingleChoiceListener() {
        @Override
        public void onItemSelected(SelectListMenu dropMenu, int position) {
            // Positions other than 0 and 1 leave saveType unchanged, so the hook may receive the
            // previous choice or null.
            if (position == 0) {
            	saveType = SaveAction.SAVE;
			}else if (position == 1) {
            	saveType = SaveAction.SAVE_SUBMIT;
			}
            onSaveActionSelected(saveType);
        }
    };

	public int getApprovalEncode() {
		return approvalEncode;
	}

	public void setApprovalEncode(int approvalEncode) {
		this.approvalEncode = approvalEncode;
	}

	public PostDepartment getPostDepartment() {
		return postDepartment;
	}

	public void choosePostDepartment(int id, String name) {
		// Builds a PostDepartment from just an id and a display path. departmentProject is not
		// cleared, so a project picked under an earlier department stays set.
		PostDepartment pd = new PostDepartment();
		pd.setId(id);
		pd.setAllPath(name);
		this.postDepartment = pd;
	}

	public DepartmentProject getDepartmentProject() {
		return departmentProject;
	}

	public void setDepartmentProject(DepartmentProject departmentProject) {
		this.departmentProject = departmentProject;
	}

	public void chooseDepartmentProject(int id, String name) {
		// An empty name leaves the current project unchanged, so this method cannot clear the
		// choice.
		if (!TextUtils.isEmpty(name)) {
			DepartmentProject dp = new DepartmentProject();
			dp.setId(id);
			dp.setProjectName(name);
			setDepartmentProject(dp);
		}
	}

	public StaticData.PaymentTypeBean getPaymentType() {
		return paymentType;
	}

	public int getCurrencyType() {
		return currencyType;
	}

	public void setCurrencyType(int currencyType) {
		this.currencyType = currencyType;
	}

    /**
     * 按编码查找付款方式
     */
    public void loadPaymentTypeByEncode(final String encode, final HttpRequest.ResponseCallback<StaticData.PaymentTypeBean> callback) {
        BusinessApi.getInstance(this).loadPaymentTypes(new HttpRequest.ResponseCallback<List<StaticData.PaymentTypeBean>>() {
			@Override
            public void onSuccess(List<StaticData.PaymentTypeBean> dataList) {
                StaticData.PaymentTypeBean matched = null;
                for (StaticData.PaymentTypeBean paymentType : dataList) {
                    // The first entry whose encode equals the argument wins and is also stored in
                    // paymentType; later entries with the same encode are ignored.
                    if (paymentType.getEncode().equals(encode)) {
                        BaseBillCreateActivity.this.paymentType = paymentType;
                        matched = paymentType;
                        break;
                    }
                }
                // Only an entry matched by this call is reported; if nothing matched, the callback
                // gets neither success nor failure.
                if (callback != null && matched != null) {
                    callback.onSuccess(matched);
                }
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				if (callback != null) {
					callback.onFailure(errorNo, strMsg);
				}
			}
		});
	}

    public void loadPaymentType(final HttpRequest.ResponseCallback<StaticData.PaymentTypeBean> callback) {
		// A call made while a load is in flight is dropped, and its callback never hears back.
		if (!paymentTypeLoading) {
			paymentTypeLoading = true;
            BusinessApi.getInstance(this).loadPaymentTypes(createListCallback(new HttpRequest.ResponseCallback<StaticData.PaymentTypeBean>() {
				@Override
                public void onSuccess(StaticData.PaymentTypeBean result) {
					// The selected entry is stored before the caller's callback runs, so
					// getPaymentType already returns it inside that callback.
					paymentType = result;
					if (callback != null) {
						callback.onSuccess(result);
					}
				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					if (callback != null) {
						callback.onFailure(errorNo, strMsg);
					}
				}
            }, new Runnable() {
				public void run() {
					paymentTypeLoading = false;
				}
			}));
		}
	}

	public void loadPostDepartment(final HttpRequest.ResponseCallback<PostDepartment> callback) {
		if (!postDepartmentLoading) {
			postDepartmentLoading = true;
            BusinessApi.getInstance(this).loadDepartments(
					createListCallback(new HttpRequest.ResponseCallback<PostDepartment>() {
						public void onSuccess(PostDepartment result) {
							postDepartment = result;
							if (callback != null) {
								callback.onSuccess(result);
							}
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							if (callback != null) {
								callback.onFailure(errorNo, strMsg);
							}
						}
					}, new Runnable() {
						public void run() {
							postDepartmentLoading = false;
						}
					}));
		}
	}

	public void loadDepartmentProject(final HttpRequest.ResponseCallback<DepartmentProject> callback) {
		// Projects are loaded per post department, so without one the user is told to choose it
		// first. No request is made and the busy flag is left untouched.
		if (postDepartment == null) {
			showToast(R.string.toast_please_first_choose_post_department);
			return;
		}

		if (!departmentProjectLoading) {
			departmentProjectLoading = true;
            BusinessApi.getInstance(this).loadDepartmentProjects(
					postDepartment.getId(),
					createListCallback(new HttpRequest.ResponseCallback<DepartmentProject>() {
						@Override
						public void onSuccess(DepartmentProject result) {
							departmentProject = result;
							if (callback != null) {
								callback.onSuccess(result);
							}
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							if (callback != null) {
								callback.onFailure(errorNo, strMsg);
							}
						}
					}, new Runnable() {

						@Override
						public void run() {
							departmentProjectLoading = false;
						}
					}));
		}
	}

	public void loadExpenseProject(final HttpRequest.ResponseCallback<ExpenseProject> callback) {
		if (!expenseProjectLoading) {
			expenseProjectLoading = true;
            BusinessApi.getInstance(this).loadExpenseProjects(
					createListCallback(new HttpRequest.ResponseCallback<ExpenseProject>() {
						@Override
						public void onSuccess(ExpenseProject result) {
							expenseProject = result;
							if (callback != null) {
								callback.onSuccess(result);
							}
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							if (callback != null) {
								callback.onFailure(errorNo, strMsg);
							}
						}
					}, new Runnable() {

						@Override
						public void run() {
							expenseProjectLoading = false;
						}
					}));
		}
	}

	/**
	 * Reports the picked method as a Message whose what holds the encode and whose obj holds the
	 * name.
	 */
	public void loadApprovalMethod(final Handler.Callback callback) {
		if (!approvalMethodLoading) {
			approvalMethodLoading = true;
            BusinessApi.getInstance(this).loadApprovalMethods(
					createListCallback(new HttpRequest.ResponseCallback<ApprovalMethod>() {
						@Override
						public void onSuccess(ApprovalMethod result) {
							// approvalEncode is updated before the callback runs, so
							// getApprovalEncode returns the new value inside it.
							approvalEncode = result.getEncode();

							Message msg = new Message();
							msg.what = approvalEncode;
							msg.obj = result.getName();
							if (callback != null) {
								callback.handleMessage(msg);
							}
						}

						// A failed load is ignored and the callback is not invoked.
						@Override
						public void onFailure(int errorNo, String strMsg) {

						}
					}, new Runnable() {

						@Override
						public void run() {
							approvalMethodLoading = false;
						}
					}));
		}
	}

	public void loadCurrencies(final Handler.Callback callback) {
		// Unlike the other loaders, no request is made and no busy flag is used: the choices come
		// from the settlement_currencies array.
		String[] result = getResources().getStringArray(
				R.array.settlement_currencies);

        showSelectList(new HttpRequest.ResponseCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Message msg = new Message();
				// Each entry must be an integer code, a space, then a name. The code becomes what
				// and the name becomes obj, so an entry "1 Name" gives what 1, obj "Name" and
				// LOCAL_CURRENCY. An entry without a space, or with a non-numeric code, throws
				// here.
				String[] temp = result.split(" ");
				msg.what = Integer.valueOf(temp[0]);
				msg.obj = temp[1];
				if (callback != null) {
					callback.handleMessage(msg);
				}
				// The callback runs before currencyType changes, so getCurrencyType inside it
				// still returns the old value. Codes other than 0 and 1 leave currencyType as it
				// was.
				if (msg.what == 0) {
					currencyType = CurrencyController.CurrencyType.BILL_CURRENCY.getValue();
				} else if (msg.what == 1) {
					currencyType = CurrencyController.CurrencyType.LOCAL_CURRENCY.getValue();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {

			}
		}, Arrays.asList(result));
	}

	public SaveAction getSaveType() {
		return saveType;
	}

	public void setSaveType(SaveAction saveType) {
		this.saveType = saveType;
	}
}
