/*
 * Turns a Volley request error into a message for the user, taken from the app's string resources.
 * getMessage checks its cases in order: timeout, then a network or no-connection error, then a
 * server or auth-failure error, with a generic server error for anything else. Only the server
 * case looks at the HTTP response, in handleServerError, where the server's own text can replace
 * the resource string.
 */
package com.prinerix.studycar.service;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.common.StudyCarApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class VolleyErrorHelper {

  /**
   * 此处对错误进行简单处理
   */
  public static String getMessage(Object error) {
    Context context = StudyCarApplication.getInstance();
    if (error instanceof TimeoutError) {
      return context.getResources().getString(R.string.timeout_error);
    } else if (isNetworkProblem(error)) {
      return context.getResources().getString(R.string.no_internet);
    } else if (isServerProblem(error)) {
      return handleServerError(error, context);
    }
    return context.getResources().getString(R.string.server_error);
  }

  private static String handleServerError(Object err, Context context) {
    VolleyError error = (VolleyError) err;
    NetworkResponse response = error.networkResponse;
    String result;
    if (response != null) {
      switch (response.statusCode) {
        case 404:
        case 422:
        case 401:
          try {
            // For 404, 422 and 401 the body is read as a JSON object of strings, and its "error"
            // entry is preferred: a body of {"error":"bad code"} yields "bad code". An empty body
            // makes Gson return null, and a parse failure is caught; both fall back to the error's
            // own message.
            Map<String, String> map = new Gson().fromJson(new String(response.data),
                    new TypeToken<Map<String, String>>() {
                    }.getType());
            if (map != null && map.containsKey("error")) {
              result = map.get("error");
            } else {
              result = error.getMessage();
            }
          } catch (Exception e) {
            e.getMessage();
            result = error.getMessage();
          }
          break;
        // Any other status code, such as 500, gets the fixed server-down text, and the body is
        // ignored.
        default:
          result = context.getResources().getString(R.string.server_error_down);
          break;
      }
    } else {
      // A server-type error with no response attached gets the generic server error text.
      result = context.getResources().getString(R.string.server_error);
    }
    return result;
  }

  private static boolean isNetworkProblem(Object error) {
    return (error instanceof NetworkError) || (error instanceof NoConnectionError);
  }

  private static boolean isServerProblem(Object error) {
    return (error instanceof ServerError) || (error instanceof AuthFailureError);
  }
}
