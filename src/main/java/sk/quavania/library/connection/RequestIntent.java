/*
 * Builds an Intent for RequestService carrying the Request under the "request" extra, which
 * onStartCommand reads.
 */
package sk.quavania.library.connection;

import android.content.Context;
import android.content.Intent;

public class RequestIntent extends Intent {
  public RequestIntent(Context context, Request request) {
    super(context, RequestService.class);

    putExtra("request", request);
  }
}
