/*
 * Configures the shared pull-to-refresh list screen to show the current user's own posts. The base
 * class drives loading and paging, and each override here supplies either a fixed setting or the
 * page URL built from the stored user id; onCreate starts a network load right after the base
 * setup.
 */
package secret.app.mine;

import android.os.Bundle;

import secret.app.SecretApp;
import secret.app.base.BasePullToRefreshActivity;
import secret.app.base.BottomStatus;
import secret.app.utils.Contants;

public class MyAllArticlesActivity extends BasePullToRefreshActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so the base class has built its list before the first fetch.
		LoadNetData(true);
	}

	@Override
	public boolean needLoadNetDataFirst() {
		return true;
	}

	@Override
	public boolean hasNavigation() {
		return true;
	}

	@Override
	protected String getFromTag() {
		return "other_profile_anonymous";
	}

	@Override
	protected String getRefreshArticleListAction() {
		return null;
	}

	@Override
	public BottomStatus getBottomStatus() {
		return BottomStatus.OTHER;
	}

	@Override
	protected String getArticleEmpytHint() {
		return "倾诉列表为空";
	}

	@Override
	protected String getURL(int page) {
		// The user id is read again on every call, and only the page number changes between pages,
		// so page 1 and page 2 differ only in that argument.
		return Contants.getMyArticleUrl(SecretApp.getUserId(getContext()), page);
	}

	@Override
	public String getTitleText() {
		return "我的倾诉";
	}

	@Override
	protected boolean isNeedToAddCache() {
		return true;
	}

	@Override
	protected String getUniqueId() {
		return null;
	}

	@Override
	protected void resetUniqueId(String unique_id) {

	}

	@Override
	protected String getRefreshTag() {
		return "";
	}

	@Override
	protected boolean isNeedBaiduAnalysis() {
	    return false;
	}

	@Override
	public boolean isAnonymous() {
		return true;
	}
}
