/*
 * Help center menu with three buttons, all wired in initEvents to the single onClick below. Role
 * experience opens a web page whose address comes from a string resource. The user manual opens
 * the help center's child list, titled as the user manual, and FAQ opens the help center itself.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.valvavia.cyvelix.HelpCenterActivity;
import com.valvavia.cyvelix.HelpCenterTypeChildActivity;
import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.util.ViewInject;

public class MyHelpCenterActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.btn_role_experience)
	private Button roleExperienceButton;
	@ViewInject(R.id.btn_user_book)
	private Button userBookButton;
	@ViewInject(R.id.btn_faq)
	private Button faqButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_helpcenter_activity);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		
	}
	@Override
	public void initListener(Bundle savedInstanceState) {
		super.setTitle(R.string.label_help_center);
		setBackTitleRes(R.string.back);
	}
	@Override
	public void initEvents(Bundle savedInstanceState) {
	    roleExperienceButton.setOnClickListener(this);
	    userBookButton.setOnClickListener(this);
	    faqButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	    Bundle bundle = new Bundle();
		String url = null;
	    switch (v.getId()) {
	        case R.id.btn_role_experience:
				url = getString(R.string.lable_org_yodoo_web);
		        break;
	        default:
	            break;
	    }
	    // Only the role experience button sets a url, so for the other buttons the bundle stays
	    // empty; it is passed only to WebActivity.
	    if (!TextUtils.isEmpty(url)) {
			bundle.putString("content", url);
	    }
	    // 角色体验打开网页，用户手册是帮助中心的全部文章，常见问题是帮助中心的分类
	    if (v.getId() == R.id.btn_role_experience) {
			openActivity(WebActivity.class, bundle);
	    } else if (v.getId() == R.id.btn_user_book) {
			startActivity(new Intent(this, HelpCenterTypeChildActivity.class).putExtra("title", getString(R.string.lang_user_manual)));
	    } else {
			startActivity(new Intent(this, HelpCenterActivity.class));
	    }
	}
}
