/*
 * Callbacks through which LoginInstance.login reports each attempt's outcome.
 */
package secret.app.instruction.login;

public interface OnLoginStatusChangedListener {

	void onSucceed();

	void onFailed();

	void notRegistered();
}
