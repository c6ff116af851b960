/*
 * Sends app requests to the server and funnels every reply through one success/error triage,
 * alongside a few location, price and menu helpers. The requestPost overloads use one shared
 * Volley queue, created lazily, and report to OnRequestPostListener. The requestService overloads
 * use the shared xUtils HttpUtils with a JSESSIONID cookie and report to OnRequestServiceListener.
 * Each request first checks connectivity, then lets UtilJSON.parseCode split success from server
 * error codes; code 414 clears MyApplication.isLogined and can open LoginActivity. login posts the
 * stored credentials through requestService and copies the returned user into MyApplication.
 * getParkPosition matches a coordinate against the static parkList using the GetDistance
 * great-circle formula.
 */
package com.ralrevik.smartpark.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.ralrevik.smartpark.LoginActivity;
import com.ralrevik.smartpark.MyApplication;
import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.bean.ParkModel;
import com.ralrevik.smartpark.bean.Parks;
import com.ralrevik.smartpark.bean.PayWay;
import com.ralrevik.smartpark.bean.Users;
import com.ralrevik.smartpark.bean.ValidateEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//服务器返回数据处理
public class DataUtil {
	/**
	 * One HttpUtils instance serves every requestService call, so timeouts or cache expiry set by
	 * one overload stay in effect for later calls that set nothing themselves.
	 */
	public static HttpUtils httpUtils=new HttpUtils();
	/**
	 * Shared Gson; login uses it to read the ValidateEntity<Users> login reply.
	 */
	public static Gson gson=new Gson();
	/**
	 * Parks that getParkPosition searches; while it is null that method returns the caller's park
	 * name unchanged.
	 */
	public static List<Parks> parkList;
	//整个应用共用的Volley请求队列
	private static RequestQueue queue;
	//地球半径（千米）
	private static final double EARTH_RADIUS = 6378.137;


	/**
	 * 将服务端活动状态转换
	 */
	public static String getActState(String state) {
		// Any state other than the three known ones, null included, falls back to this same text
		// as "beforeStart"; equals is called on the literal, so null is tolerated.
		String stateResult="即将开始";
		if("beforeStart".equals(state)){
			stateResult="即将开始";
		}else if("ing".equals(state)){
			stateResult="正在进行";
		}else if("over".equals(state)){
			stateResult="活动结束";
		}
		return stateResult;
	}

	/**
	 * For one request exactly one callback fires: noNetwork synchronously before anything is
	 * queued, or later one of the three result methods from Volley's response or error listener.
	 */
	public interface OnRequestPostListener {
		public void onResponseSuccess(String json);//访问结果
		void onResponseServerFail(String errorCode,String errorMessage);//请求结果错误（Post）
		public void onResponseFail(VolleyError error);//网络错误（Post）
		public void noNetwork();
	}

	/**
	 * Issues a Volley Method.GET to the full URL; any query data has to be inside createURL
	 * already, because this overload sends no form parameters.
	 */
	public static void requestPost(final Context context, final String createURL, final OnRequestPostListener listener){
		//检查网络
		if(!CommonUtil.isNetWorkConnected(context)) {
			// The HUD is closed before noNetwork so a loading indicator the caller opened does not
			// stay on screen, since no response callback will follow.
			SimpleHUD.dismiss();
			listener.noNetwork();
			return;
		}
		
		RequestQueue requestQueue = getRequestQueue(context);
		CustomStringRequest stringRequest = new CustomStringRequest(Method.GET, createURL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						MyLog.i("response : " + response);
						// Only replies that parseCode accepts reach onResponseSuccess, still as
						// the raw JSON string; on this path closing the HUD is left to the
						// listener.
						if(UtilJSON.parseCode(response)){
							listener.onResponseSuccess(response);
						}else {
							// Worked case: a reply with code "414" takes its message from "msg",
							// marks the user logged out, opens LoginActivity, then calls
							// onResponseServerFail("414", msg); a code such as "403" instead shows
							// a "网络异常！" toast and passes that same text on.
							String errorCode=UtilJSON.parseResult(response, "code");
							String errorMessage="";
							if("500".equals(errorCode)){
								errorMessage="500服务器，网络异常！";
							}else if("400".equals(errorCode)){
								errorMessage=UtilJSON.parseResult(response, "msg");
							}else if("414".equals(errorCode)){
								errorMessage=UtilJSON.parseResult(response, "msg");
								MyApplication.isLogined=false;
								turnToLogin(context);
							}else {
								CommonUtil.showToast(context, "网络异常！");
								errorMessage="网络异常！";
							}
							// The HUD closes on every server-error branch, before the listener
							// runs, so the listener can show its own message.
							SimpleHUD.dismiss();
							listener.onResponseServerFail(errorCode, errorMessage);
							MyLog.e("error.Message : " + errorCode + " : " + UtilJSON.parseResult(response, "msg"));
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Transport failures such as timeouts, HTTP status errors or a lost
						// connection land here; unlike the server-error path, this one leaves the
						// HUD open for the listener to handle.
						MyLog.e("error.getMessage() : " + error.getMessage() + " error : " + error);
						listener.onResponseFail(error);
					}
				});


		// Adding to the queue only schedules the request; the callbacks above run after this
		// method has returned.
		requestQueue.add(stringRequest);
		MyLog.i("json---> "+stringRequest.toString());
	}

	/**
	 * Same flow as the GET overload, but the caller passes the method as one of Volley's
	 * Request.Method constants.
	 */
	public static void requestPost(final Context context, String createURL, int MethodId, final OnRequestPostListener listener){
		if(!CommonUtil.isNetWorkConnected(context)) {
			SimpleHUD.dismiss();
			listener.noNetwork();
			return;
		}

		RequestQueue requestQueue = getRequestQueue(context);
		CustomStringRequest stringRequest = new CustomStringRequest(MethodId, createURL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						MyLog.i("response " + response);
						if(UtilJSON.parseCode(response)){
							listener.onResponseSuccess(response);
						}else {
							String errorCode=UtilJSON.parseResult(response, "code");
							String errorMessage="";
							if("500".equals(errorCode)){
								errorMessage="500服务器，网络异常！";
							}else if("400".equals(errorCode)){
								errorMessage=UtilJSON.parseResult(response, "msg");
							}else if("414".equals(errorCode)){
								errorMessage=UtilJSON.parseResult(response, "msg");
								MyApplication.isLogined=false;
								turnToLogin(context);
							}else {
								CommonUtil.showToast(context, "网络异常！");
								errorMessage="网络异常！";
							}
							SimpleHUD.dismiss();
							listener.onResponseServerFail(errorCode, errorMessage);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MyLog.e("error " + error.getMessage() + " : " + error);
						listener.onResponseFail(error);
					}
				});
		requestQueue.add(stringRequest);
		MyLog.i("json---> " + stringRequest.toString());
	}

	/**
	 * isTurning only decides whether a 414 reply opens LoginActivity; MyApplication.isLogined is
	 * cleared either way.
	 */
	public static void requestPost(final Context context, String createURL, int MethodId, final boolean isTurning, final OnRequestPostListener listener){
		if(!CommonUtil.isNetWorkConnected(context)) {
			SimpleHUD.dismiss();
			listener.noNetwork();
			return;
		}

		RequestQueue requestQueue = getRequestQueue(context);
		CustomStringRequest stringRequest = new CustomStringRequest(MethodId, createURL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						MyLog.i("response " + response);
						if(UtilJSON.parseCode(response)){
							listener.onResponseSuccess(response);
						}else {
							String errorCode=UtilJSON.parseResult(response, "code");
							String errorMessage="";
							if("500".equals(errorCode)){
								errorMessage="500服务器，网络异常！";
							}else if("400".equals(errorCode)){
								errorMessage=UtilJSON.parseResult(response, "msg");
							}else if("414".equals(errorCode)){
								errorMessage=UtilJSON.parseResult(response, "msg");
								MyApplication.isLogined=false;
								if(isTurning) {
									turnToLogin(context);
								}
							}else {
								CommonUtil.showToast(context, "网络异常！");
								errorMessage="网络异常！";
							}
							SimpleHUD.dismiss();
							listener.onResponseServerFail(errorCode, errorMessage);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MyLog.e("error " + error.getMessage() + " : " + error);
						listener.onResponseFail(error);
					}
				});
		requestQueue.add(stringRequest);
		MyLog.i("json---> " + stringRequest.toString());
	}

	/**
	 * The anonymous subclass below returns map from getParams, which Volley encodes as form fields
	 * in the body of methods that carry one, such as POST.
	 */
	public static void requestPost(Context context, String createURL, int MethodId, final OnRequestPostListener listener, final Map<String, String> map){
		if(!CommonUtil.isNetWorkConnected(context)) {
			SimpleHUD.dismiss();
			listener.noNetwork();
			return;
		}

		RequestQueue requestQueue = getRequestQueue(context);
		CustomStringRequest stringRequest = new CustomStringRequest(MethodId, createURL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						MyLog.i("response " + response);
						if(UtilJSON.parseCode(response)){
							listener.onResponseSuccess(response);
						}else {
							String errorCode=UtilJSON.parseResult(response, "code");
							String errorMessage="";
							if("500".equals(errorCode)){
								errorMessage="500服务器，网络异常！";
							}else if("400".equals(errorCode)){
								errorMessage=UtilJSON.parseResult(response, "msg");
							}else if("414".equals(errorCode)){
								errorMessage=UtilJSON.parseResult(response, "msg");
								MyApplication.isLogined=false;
								turnToLogin(context);
							}else {
								// The parsed message here is thrown away; the listener still gets
								// the generic "网络异常！" text.
								UtilJSON.parseResult(response, "msg");
								CommonUtil.showToast(context, "网络异常！");
								errorMessage="网络异常！";
							}
							SimpleHUD.dismiss();
							MyLog.e("code : "+errorCode+" msg : "+errorMessage);
							listener.onResponseServerFail(errorCode, errorMessage);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MyLog.e("error " + error.getMessage() + " : " + error);
						listener.onResponseFail(error);
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				return map;
			};
		};
		// 5000 ms timeout, zero retries, backoff multiplier 1.0: a slow request fails once after
		// five seconds rather than being sent again.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,0,1.0f));
		requestQueue.add(stringRequest);
		MyLog.i("json---> " + stringRequest.toString());
	}

	/**
	 * Combines the isTurning login switch with form parameters from map; unlike the four-argument
	 * map overload it sets no retry policy of its own.
	 */
	public static void requestPost(Context context, String createURL, int MethodId, final boolean isTurning, final OnRequestPostListener listener, final Map<String, String> map){
		if(!CommonUtil.isNetWorkConnected(context)) {
			SimpleHUD.dismiss();
			listener.noNetwork();
			return;
		}

		RequestQueue requestQueue = getRequestQueue(context);
		CustomStringRequest stringRequest = new CustomStringRequest(MethodId, createURL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						MyLog.i("response " + response);
						if(UtilJSON.parseCode(response)){
							listener.onResponseSuccess(response);
						}else {
							String errorCode=UtilJSON.parseResult(response, "code");
							String errorMessage="";
							if("500".equals(errorCode)){
								errorMessage="500服务器，网络异常！";
							}else if("400".equals(errorCode)){
								errorMessage=UtilJSON.parseResult(response, "msg");
							}else if("414".equals(errorCode)){
								errorMessage=UtilJSON.parseResult(response, "msg");
								MyApplication.isLogined=false;
								if(isTurning) {
									turnToLogin(context);
								}
							}else {
								CommonUtil.showToast(context, "网络异常！");
								errorMessage="网络异常！";
							}
							SimpleHUD.dismiss();
							listener.onResponseServerFail(errorCode, errorMessage);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MyLog.e("error " + error.getMessage() + " : " + error);
						listener.onResponseFail(error);
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				return map;
			};
		};
		requestQueue.add(stringRequest);
		MyLog.i("json---> " + stringRequest.toString());
	}





	/**
	 * 第一次使用时用应用的context创建请求队列，以后都用它
	 */
	private static synchronized RequestQueue getRequestQueue(Context context) {
		// The synchronized method keeps two threads that arrive on first use from building two
		// queues; after that every caller shares this one.
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return queue;
	}

	/**
	 * Mirrors OnRequestPostListener, except that transport failures report xUtils' HttpException
	 * and its message string.
	 */
	public interface OnRequestServiceListener {
		public void onResponseSuccess(String json);//访问结果
		void onResponseServerFail(String errorCode,String errorMessage);//请求结果错误（Post）
		public void onResponseFail(HttpException error, String msg);//网络错误（Post）
		public void noNetwork();
	}

	/**
	 * MyApplication.userInfo must already be non-null, because its session id is read for the
	 * cookie header before the request is sent.
	 */
	public static void requestService(final Context context, final String createURL, HttpMethod method, final OnRequestServiceListener listener){
		if(!CommonUtil.isNetWorkConnected(context)) {
			SimpleHUD.dismiss();
			listener.noNetwork();
			return;
		}
		RequestParams params=new RequestParams("UTF-8");
		// The JSESSIONID cookie ties the request to the server session from the last login.
		params.addHeader("Cookie", "JSESSIONID="+MyApplication.userInfo.getSessionid());
		httpUtils.send(method, createURL, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.e("error " + error.getMessage()+" arg0.getExceptionCode() : "+error.getExceptionCode());
				MyLog.e("arg1 " + msg);
				// Unlike the Volley paths, a transport failure here closes the HUD before the
				// listener is told.
				SimpleHUD.dismiss();
				listener.onResponseFail(error, msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> objectResponseInfo) {
				String response=objectResponseInfo.result;
				MyLog.i("response "+response);
				if(UtilJSON.parseCode(response)){
					listener.onResponseSuccess(response);
				}else {
					String errorCode=UtilJSON.parseResult(response, "code");
					String errorMessage="";
					if("500".equals(errorCode)){
						errorMessage="500服务器，网络异常！";
					}else if("400".equals(errorCode)){
						errorMessage=UtilJSON.parseResult(response, "msg");
					}else if("414".equals(errorCode)){
						errorMessage=UtilJSON.parseResult(response, "msg");
						MyApplication.isLogined=false;
						turnToLogin(context);
					}else {
						// Unlike the Volley overloads, unknown codes pass the server's own "msg"
						// through and show no toast.
						errorMessage=UtilJSON.parseResult(response, "msg");
					}
					SimpleHUD.dismiss();
					listener.onResponseServerFail(errorCode, errorMessage);
					MyLog.e("code : "+errorCode+" msg : "+errorMessage);
				}
			}
		});
		// This log line runs as soon as send returns, before any response has arrived.
		MyLog.i("jsonxutil---> "+createURL);
	}
	public static void requestService(final Context context, final String createURL, HttpMethod method, int time, final OnRequestServiceListener listener){
		if(!CommonUtil.isNetWorkConnected(context)) {
			SimpleHUD.dismiss();
			listener.noNetwork();
			return;
		}
		RequestParams params=new RequestParams("UTF-8");
		params.addHeader("Cookie", "JSESSIONID="+MyApplication.userInfo.getSessionid());
		// time is in seconds: time = 10 sets both socket and connect timeouts to 10000 ms on the
		// shared HttpUtils, and they stay set for later calls.
		httpUtils.configSoTimeout(time*1000);
		httpUtils.configTimeout(time*1000);
		httpUtils.send(method, createURL, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.e("error " + error.getMessage()+" arg0.getExceptionCode() : "+error.getExceptionCode());
				MyLog.e("arg1 " + msg);
				SimpleHUD.dismiss();
				listener.onResponseFail(error, msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> objectResponseInfo) {
				String response=objectResponseInfo.result;
				MyLog.i("response "+response);
				if(UtilJSON.parseCode(response)){
					listener.onResponseSuccess(response);
				}else {
					String errorCode=UtilJSON.parseResult(response, "code");
					String errorMessage="";
					if("500".equals(errorCode)){
						errorMessage="500服务器，网络异常！";
					}else if("400".equals(errorCode)){
						errorMessage=UtilJSON.parseResult(response, "msg");
					}else if("414".equals(errorCode)){
						errorMessage=UtilJSON.parseResult(response, "msg");
						MyApplication.isLogined=false;
						turnToLogin(context);
					}else {
						errorMessage=UtilJSON.parseResult(response, "msg");
					}
					SimpleHUD.dismiss();
					listener.onResponseServerFail(errorCode, errorMessage);
					MyLog.e("code : "+errorCode+" msg : "+errorMessage);
				}
			}
		});
		MyLog.i("jsonxutil---> "+createURL);
	}

	public static void requestService(final Context context, final String createURL, HttpMethod method, RequestParams params, final OnRequestServiceListener listener){
		if(!CommonUtil.isNetWorkConnected(context)) {
			SimpleHUD.dismiss();
			listener.noNetwork();
			return;
		}
		// The cookie header goes onto the caller's own RequestParams object, so it stays attached
		// to that object after the call.
		params.addHeader("Cookie", "JSESSIONID="+MyApplication.userInfo.getSessionid());
		// Sets the shared instance's HTTP cache expiry to 15 × 1000 = 15000 ms, which also applies
		// to later requestService calls.
		httpUtils.configCurrentHttpCacheExpiry(15*1000);
		httpUtils.send(method, createURL, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.e("error " + error.getMessage()+" arg0.getExceptionCode() : "+error.getExceptionCode());
				MyLog.e("arg1 " + msg);
				SimpleHUD.dismiss();
				listener.onResponseFail(error, msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> objectResponseInfo) {
				String response=objectResponseInfo.result;
				MyLog.i("response "+response);
				if(UtilJSON.parseCode(response)){
					listener.onResponseSuccess(response);
				}else {
					String errorCode=UtilJSON.parseResult(response, "code");
					String errorMessage="";
					if("500".equals(errorCode)){
						errorMessage="500服务器，网络异常！";
					}else if("400".equals(errorCode)){
						errorMessage=UtilJSON.parseResult(response, "msg");
					}else if("414".equals(errorCode)){
						errorMessage=UtilJSON.parseResult(response, "msg");
						MyApplication.isLogined=false;
						turnToLogin(context);
					}else {
						errorMessage=UtilJSON.parseResult(response, "msg");
					}
					SimpleHUD.dismiss();
					listener.onResponseServerFail(errorCode, errorMessage);
					MyLog.e("code : "+errorCode+" msg : "+errorMessage);
				}
			}
		});
		MyLog.i("jsonXutil---> "+createURL);
	}

	public static void requestService(final Context context, final String createURL, HttpMethod method, int time, RequestParams params, final OnRequestServiceListener listener){
		if(!CommonUtil.isNetWorkConnected(context)) {
			SimpleHUD.dismiss();
			listener.noNetwork();
			return;
		}
		params.addHeader("Cookie", "JSESSIONID="+MyApplication.userInfo.getSessionid());
		httpUtils.configSoTimeout(time*1000);
		httpUtils.configTimeout(time*1000);
		httpUtils.send(method, createURL, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.e("error " + error.getMessage()+" arg0.getExceptionCode() : "+error.getExceptionCode());
				MyLog.e("arg1 " + msg);
				SimpleHUD.dismiss();
				listener.onResponseFail(error, msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> objectResponseInfo) {
				String response=objectResponseInfo.result;
				MyLog.i("response "+response);
				if(UtilJSON.parseCode(response)){
					listener.onResponseSuccess(response);
				}else {
					String errorCode=UtilJSON.parseResult(response, "code");
					String errorMessage="";
					if("500".equals(errorCode)){
						errorMessage="500服务器，网络异常！";
					}else if("400".equals(errorCode)){
						errorMessage=UtilJSON.parseResult(response, "msg");
					}else if("414".equals(errorCode)){
						errorMessage=UtilJSON.parseResult(response, "msg");
						MyApplication.isLogined=false;
						turnToLogin(context);
					}else {
						errorMessage=UtilJSON.parseResult(response, "msg");
					}
					SimpleHUD.dismiss();
					listener.onResponseServerFail(errorCode, errorMessage);
					MyLog.e("code : "+errorCode+" msg : "+errorMessage);
				}
			}
		});
		MyLog.i("jsonXutil---> "+createURL);
	}

	/**
	 * istruning works like isTurning in the Volley overloads: it gates only the jump to
	 * LoginActivity, not the reset of isLogined.
	 */
	public static void requestService(final Context context, final String createURL, HttpMethod method, final boolean istruning, RequestParams params, final OnRequestServiceListener listener){
		if(!CommonUtil.isNetWorkConnected(context)) {
			SimpleHUD.dismiss();
			listener.noNetwork();
			return;
		}
		params.addHeader("Cookie", "JSESSIONID="+MyApplication.userInfo.getSessionid());
		httpUtils.send(method, createURL, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.e("error " + error.getMessage()+" arg0.getExceptionCode() : "+error.getExceptionCode());
				MyLog.e("arg1 " + msg);
				SimpleHUD.dismiss();
				listener.onResponseFail(error, msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> objectResponseInfo) {
				String response=objectResponseInfo.result;
				MyLog.i("response "+response);
				if(UtilJSON.parseCode(response)){
					listener.onResponseSuccess(response);
				}else {
					String errorCode=UtilJSON.parseResult(response, "code");
					String errorMessage="";
					if("500".equals(errorCode)){
						errorMessage="500服务器，网络异常！";
					}else if("400".equals(errorCode)){
						errorMessage=UtilJSON.parseResult(response, "msg");
					}else if("414".equals(errorCode)){
						errorMessage=UtilJSON.parseResult(response, "msg");
						MyApplication.isLogined=false;
						if(istruning) {
							turnToLogin(context);
						}
					}else {
						errorMessage=UtilJSON.parseResult(response, "msg");
					}
					SimpleHUD.dismiss();
					listener.onResponseServerFail(errorCode, errorMessage);
					MyLog.e("code : "+errorCode+" msg : "+errorMessage);
				}
			}
		});
		MyLog.i("json---> "+createURL);
	}


	public static void turnToLogin(Context context){
		// Used by the 414 branches; it starts LoginActivity from whatever context the request was
		// made with, with no extra intent flags.
		Intent intent=new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}


	/**
	 * 登录
	 * @param context
	 */
	public static void login(final Context context, final DataUtil.OnRequestPostListener listener) {
		// Credentials come from the app's stored preferences; if either is missing the method
		// returns quietly and the listener never hears anything.
		String account=MyApplication.sp.getString("loginid","");
		String password=MyApplication.sp.getString("password","");
		if(TextUtils.isEmpty(account)||TextUtils.isEmpty(password)) {
			return;
		}

		RequestParams params=new RequestParams("UTF-8");
		params.addBodyParameter("loginid",account);
		params.addBodyParameter("password", password);
		String createURL= "https://oms.parking.example/parking_web/app/food/user/login.json";
		// Goes through the RequestParams overload of requestService, which reads
		// MyApplication.userInfo for the cookie, so a user object must exist even before this
		// login succeeds.
		requestService(context, createURL, HttpMethod.POST, params, new DataUtil.OnRequestServiceListener() {

			@Override
			public void onResponseSuccess(String json) {
				MyLog.i("登录成功");
				// The anonymous TypeToken subclass keeps the generic type ValidateEntity<Users>
				// available at runtime for Gson.
				ValidateEntity<Users> validate = gson.fromJson(json,new TypeToken<ValidateEntity<Users>>() {}.getType());
				Users user = validate.getEntity();
				//把返回的内容放进myapplication里
				MyApplication.userInfo = user;
				// The parkModel fields are filled from the login reply, so user.getPark() has to
				// be non-null in a successful reply.
				MyApplication.parkModel.setParkId(user.getPark().getParkid());//园区id
				MyApplication.parkModel.setParkName(user.getPark().getParkname());//园区名称
				MyApplication.isLogined=true;//设置该值说明已登陆
				listener.onResponseSuccess(json);
			}

			@Override
			public void onResponseServerFail(String errorCode, String errorMessage) {
				listener.onResponseServerFail(errorCode, errorMessage);
			}

			@Override
			public void onResponseFail(HttpException error, String msg) {
				MyLog.e("登录失败");
				// Wraps the xUtils failure in a VolleyError so callers of login only ever
				// implement OnRequestPostListener.
				listener.onResponseFail(new VolleyError(msg, error));
			}

			@Override
			public void noNetwork() {
				MyLog.e("登录_无网络访问");
				listener.noNetwork();
			}
		});
	}




	/**
	 * 获取当前所在园区的ID和名称
	 * @param x 当前纬度
	 * @param y 当前经度
	 * @param parkname 原园区名称
	 * @return 目前所在园区模型
	 */
	public static ParkModel getParkPosition(double x, double y, String parkname){
		// If parkList is non-null but no park contains the point, the returned model has neither
		// id nor name set.
		ParkModel parkModel =new ParkModel();
		// Holds the distance to the best match so far; because the comparison below uses >=, a
		// later park at equal distance replaces an earlier one.
		int curent_dis=Integer.MAX_VALUE;
		if(parkList!=null){
            for (Parks parks : parkList) {
				// Parks without a center coordinate are skipped. Position Y is read as latitude
				// and X as longitude, while the method's own x parameter is a latitude.
				if(TextUtils.isEmpty(parks.getPosition().getY())||TextUtils.isEmpty(parks.getPosition().getX())){
					continue;
				}
				double lat=Double.parseDouble(parks.getPosition().getY());//园区中间的纬度
				double lng=Double.parseDouble(parks.getPosition().getX()); //园区中间的经度
				int result=GetDistance(x, y, lat, lng);//获取两点间直线距离
				// Radius is compared in meters against GetDistance's result. An empty radius
				// becomes 0, so that park matches only at distance 0; a non-numeric radius throws
				// NumberFormatException.
				int juli=Integer.parseInt(parks.getPosition().getRadius().equals("")?"0":parks.getPosition().getRadius());//园区半径
				// Example: a point 120 m from park A (radius 200) and 80 m from park B (radius
				// 100). A matches first and sets curent_dis to 120; then B matches because 80 ≤
				// 100 and 120 ≥ 80, so B is returned.
				if(result <= juli  && curent_dis>=result ){//当前点在改园区中
					parkModel.setParkId(parks.getParkid());
					parkModel.setParkName(parks.getParkname());
					curent_dis=result;
				}
            }
			MyLog.e(" parks.getParkname() : " + parkModel.getParkName());
		}else{
			// With no park list at all, the model carries only the caller's previous name and no
			// id.
			parkModel.setParkName(parkname);
		}

		return parkModel;
	}

	private static double rad(double d)
	{
		// Degrees to radians; for example, 180 becomes π.
		return d * Math.PI / 180.0;
	}

	/**
	 * 计算两点间直线距离
	 * @param lat1 A的纬度
	 * @param lng1 A的经度
	 * @param lat2  B的纬度
	 * @param lng2 B的经度
	 * @return 米
	 */
	public static int GetDistance(double lat1, double lng1, double lat2, double lng2)
	{
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		// Haversine central angle between the two points, in radians, computed from the latitude
		// difference a and the longitude difference b.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
		s = s * EARTH_RADIUS;
		// Example: points 1° apart in latitude on the same meridian give s = π/180 ≈ 0.0174533
		// rad; times 6378.137 km that is about 111.3195 km, and times 1000 about 111319 m.
		s = s * 1000;
		// The cast drops the fractional meters, so the 111319.5 m of the 1° example is returned as
		// 111319.
		return (int)s;
	}


	/**
	 * Builds a new list of six titles on every call; getIds also returns six entries.
	 */
	public static List<String> getTitles(){
		List<String> titles=new ArrayList<>();
		titles.add("餐厅管理");
		titles.add("订单管理");
		titles.add("添加菜品");
		titles.add("菜品管理");
		titles.add("添加分类");
		titles.add("分类管理");
		return titles;
	}

	public static List<Integer> getIds(){
		List<Integer> ids=new ArrayList<>();
		ids.add(R.drawable.color_bg_orange);
		ids.add(R.drawable.color_bg_green);
		ids.add(R.drawable.color_bg_red);
		ids.add(R.drawable.color_bg_purple);
		ids.add(R.drawable.color_bg_yellow);
		ids.add(R.drawable.color_bg_blue);
		return ids;
	}

	/**
	 * 购物车总价加上（或减去）一个价格，保留到分：float相加如9.9三份会显示29.699999
	 */
	public static float addPrice(float total, float price) {
		// Example: 19.8 + 9.9 as floats gives about 29.699999; times 100 that is about 2969.9999,
		// Math.round makes it 2970, and dividing by 100f gives 29.7. A negative price subtracts
		// the same way.
		return Math.round((total + price) * 100) / 100f;
	}

	public static List<PayWay> getPayWays(){
		// Builds a new two-entry list on every call, each with an image, a title and a notice, in
		// the order they are added here.
		List<PayWay> payWays=new ArrayList<>();
		PayWay payWay=new PayWay();
		payWay.setImgId(R.drawable.payway_1);
		payWay.setTitle("支付宝付款");
		payWay.setNotice("推荐有支付宝帐号的用户使用");
		payWays.add(payWay);
		PayWay payWay1=new PayWay();
		payWay1.setTitle("餐到付款");
		payWay1.setImgId(R.drawable.payway_2);
		payWay1.setNotice("推荐没有网上支付的用户使用");
		payWays.add(payWay1);
		return payWays;
	}
}
