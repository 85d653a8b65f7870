/*
 * The bottom bar state that BasePullToRefreshActivity subclasses report.
 */
package secret.app.base;

public enum BottomStatus {
	OTHER
}
