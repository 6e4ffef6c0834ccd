/*
 * Hosts the question form: it sets the shared base layout and the title, then adds
 * AskQuestionFragment to layout_content only when that container is empty. A recreated activity
 * therefore keeps its restored fragment instead of stacking a second one.
 */
package com.dradador.module.askbar;

import com.dradador.elearning.R;
import com.dradador.module.askbar.doask.AskQuestionFragment;
import com.dradador.module.base.AbsActivity;

/**
 * 提问页，内容为 AskQuestionFragment；选择分类、邀请人员的页面叠在它上面，返回键回到提问。
 */
public class AskQuestionActivity extends AbsActivity {

	@Override
	public void init() {
		setContentView(R.layout.base_layout);
		mTitle = "我要提问";
		initActionbar();
		setTitle(mTitle);
		if (getSupportFragmentManager().findFragmentById(com.dradador.R.id.layout_content) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(com.dradador.R.id.layout_content, new AskQuestionFragment())
					.commit();
		}
	}
}
