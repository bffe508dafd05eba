/*
 * Base activity that turns a load call into a Volley request chosen by the API's load type, and
 * routes the result to a subclass hook. loadData checks connectivity, optionally shows a progress
 * HUD, and dispatches to a GET with a built query, a GET with a raw URL suffix, a JSON POST or a
 * multipart upload. Each request's success and error listeners call the private disposeResult.
 * That method hides the HUD when loadHint was set and then calls the overridable two-argument
 * disposeResult, passing null on failure. Exceptions thrown by the hook are shown as toasts
 * instead of propagating.
 */
package com.vallazo.fs.activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.vallazo.fs.F;
import com.vallazo.fs.R;
import com.vallazo.fs.util.L;
import com.vallazo.fs.util.MultipartRequest;
import com.vallazo.fs.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class ActDataload extends ActBase {

	/**
	 * GET_PARAMS and POST_PARAMS need values at least as long as keys, while GET_URL and
	 * UPLOAD_FILE read only values[0]. With no network the hook still runs with a null response,
	 * and false is passed so no HUD is dismissed, since none was shown.
	 */
	protected void loadData(F.API api, String[] keys, String[] values,
			boolean loadHint) {
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast(R.string.network_ungelivable);
			disposeResult(api, null, false);
			return;
		}
		
		if (loadHint) {
			showProgressHUD();
		}
		
		// Any load type other than these four sends no request and calls no result hook.
		switch (api.getLoadType()) {
		case GET_PARAMS:
			loadDataGet(api, keys, values, loadHint);
			break;
		case POST_PARAMS:
			loadDataPost(api, keys, values, loadHint);
			break;
		case GET_URL:
			// values[0] is appended to the API URL unchanged, so it must already carry any '?' and
			// encoding.
			volleyGetUrl(api, values[0], loadHint);
			break;
		case UPLOAD_FILE:
			volleyUpload(api, keys, values, loadHint);
			break;
			
		default:
			break;
		}
	}
	
	private void loadDataGet(F.API api, String[] keys, String[] values,
			boolean loadHint) {
		volleyGet(api, keys, values, loadHint);
	}
	
	private void loadDataPost(F.API api, String[] keys, String[] values,
			boolean loadHint) {
		volleyPostJson(api, keys, values, loadHint);
	}
	
	private void volleyUpload(final F.API api, String[] keys, String[] values,
			final boolean loadHint){
		uploadFile(api, values[0], loadHint);
	}
	
	private void volleyGet(F.API api, String[] keys, String[] values,
			final boolean loadHint) {
		// Builds an unencoded query string: keys {a,b} and values {1,2} give "?a=1&b=2", and an
		// empty keys array gives "" so the bare URL is requested.
		StringBuilder sb = new StringBuilder(keys.length > 0 ? "?" : "");
		for (int i = 0; i < keys.length; i++) {
			sb.append(keys[i]).append("=").append(values[i])
					.append(i == keys.length - 1 ? "" : "&");
		}
		
		volleyGetUrl(api, sb.toString(), loadHint);
	}
	
	private void volleyGetUrl(final F.API api, String param, final boolean loadHint) {
		
		String url = api.getUrl() + param;
		L.d("Get Request Url:", url);
		
		StringRequest request = new StringRequest(Method.GET, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						L.d(api.getUrl(), response);
						disposeResult(api, response, loadHint);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(R.string.request_failed);
						disposeResult(api, null, loadHint);
					}
				}) {
			// Shared headers from F.INSTANCE.getMHeaders() are sent with every request built here
			// except community image uploads.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return F.INSTANCE.getMHeaders();
			};
		};
		F.addRequest(request);
	}
	
	/**
	 * Sends the pairs as form parameters; Volley calls getParams when it builds the body, so the
	 * log line appears at send time, not here.
	 */
	private void volleyPost(final F.API api, final String[] keys,
			final String[] values, final boolean loadHint) {
		StringRequest request = new StringRequest(Method.POST, api.getUrl(),
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						L.d(api.getUrl(), response);
						disposeResult(api, response, loadHint);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(R.string.request_failed);
						disposeResult(api, null, loadHint);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				for (int i = 0; i < keys.length; i++) {
					params.put(keys[i], values[i]);
				}
				L.d("Post Request Url:", api.getUrl() + ",params:"
						+ params.toString());
				return params;
			}
			
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return F.INSTANCE.getMHeaders();
			};
		};
		F.addRequest(request);
	}

	/**
	 * Sends the pairs as a JSON object body; Volley's JsonObjectRequest makes a POST when that
	 * body is non-null. A repeated key keeps its last value. The JSON response is turned back into
	 * a string so the hook always receives text.
	 */
	private void volleyPostJson(final F.API api,
			final String[] keys, final String[] values, final boolean loadHint)
	{
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keys.length; i++) {
			params.put(keys[i], values[i]);
		}
		L.d("Post Request Url:", api.getUrl() + ",params:"
				+ new JSONObject(params).toString());
		
		JsonObjectRequest request = new JsonObjectRequest(api.getUrl(),
				new JSONObject(params), new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						L.d(api.getUrl(), response.toString());
						disposeResult(api, response.toString(), loadHint);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(R.string.request_failed);
						disposeResult(api, null, loadHint);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return F.INSTANCE.getMHeaders();
			};
		};
		F.addRequest(request);
	}
	
	/**
	 * Uploads the single file at path as a multipart request. Community image uploads replace the
	 * shared headers with ApiKey, DeviceId and AuthToken read from F's static fields.
	 */
	private void uploadFile(final F.API api, String path, final boolean loadHint) {

		L.d(api.getUrl(), api.getUrl());
		MultipartRequest request = new MultipartRequest(api.getUrl(), path,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						L.d(api.getUrl(), response);
						disposeResult(api, response, loadHint);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(R.string.request_failed);
						disposeResult(api, null, loadHint);
					}
				}) {
			
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers;
				// 社区图片上传使用SNS的凭证
				if (api == F.API.UPLOAD_COMMUNITY_IMAGE) {
					headers = new HashMap<String, String>();
					headers.put("ApiKey", F.snsApiKey);
					headers.put("DeviceId", F.deviceId);
					headers.put("AuthToken", F.snsToken);
				} else {
					headers = F.INSTANCE.getMHeaders();
				}
				return headers;
			}
			
		};
		F.addRequest(request);
	}
	
	/**
	 * The HUD is dismissed before the hook runs so it closes even if the hook throws. A thrown
	 * exception, such as a parse failure, is caught and its message toasted rather than crashing
	 * the activity.
	 */
	private void disposeResult(F.API api, String response, boolean loadHint) {
		if (loadHint) {
			dismissProgressHUD();
		}
		
		try {
			disposeResult(api, response);
		} catch (Exception e) {
			showToast(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Hook for subclasses: response holds the body text on success and is null when there is no
	 * network or the request failed. The default does nothing.
	 */
	protected void disposeResult(F.API api, String response) {
		
	}

}
