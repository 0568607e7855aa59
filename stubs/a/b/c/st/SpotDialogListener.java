/* Stand-in for the Youmi ad SDK's spot listener. */
package a.b.c.st;

public interface SpotDialogListener {
	void onShowSuccess();

	void onShowFailed();
}
