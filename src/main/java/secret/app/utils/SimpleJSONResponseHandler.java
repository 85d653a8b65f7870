package secret.app.utils;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * A JSON reply goes to success, whatever its err; no reply to networkFail; an HTTP error status to
 * logicalFail.
 */
public abstract class SimpleJSONResponseHandler extends JsonHttpResponseHandler {

	public abstract void success(JSONObject response);

	public abstract void networkFail();

	public abstract void logicalFail(int errCode);

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		success(response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		fail(statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		fail(statusCode);
	}

	private void fail(int statusCode) {
		if (statusCode == 0)
			networkFail();
		else
			logicalFail(statusCode);
	}
}
